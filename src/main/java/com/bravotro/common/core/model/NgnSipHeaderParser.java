/*
 * Reads call flags from a SIP header value and a join URL. The constructor takes the header's
 * second whitespace-separated token, splits it on "&" into key=value pairs, and keeps only "type"
 * and "auto_answer". A non-empty join URL alone marks the call as a meeting. Example: "x
 * type=monitor&auto_answer=true" makes both isVideoMonitor and isAutoAnswer true.
 */
package com.bravotro.common.core.model;

import com.bravotro.common.core.utils.NgnStringUtils;

public class NgnSipHeaderParser {

    private boolean meeting = false;
    private String autoAnswer;
    private String callType;

    public NgnSipHeaderParser(String headerValue, String joinUrl) {
        if (!NgnStringUtils.isNullOrEmpty(headerValue)) {
            parseParams(headerValue, joinUrl);
        }
        if (!NgnStringUtils.isNullOrEmpty(joinUrl)) {
            meeting = true;
        }
    }

    private void parseParams(String headerValue, String extraUrl) {
        // With leading whitespace the first token is empty, which shifts which token is read as
        // the parameter string.
        String[] tokens = headerValue.split("\\s+");
        if (tokens.length < 2) {
            return;
        }
        String codeValue = tokens[1];
        String[] arr = codeValue.split("&");
        for (int i = 0; i < arr.length; i++) {
            String theParam = arr[i];
            // A recognised key with no value after "=" gets an empty value. If a key repeats,
            // the last value wins.
            String[] theKeyValue = theParam.split("=", -1);
            if (NgnStringUtils.equals(theKeyValue[0], "type")) {
                callType = theKeyValue[1];
            } else if (NgnStringUtils.equals(theKeyValue[0], "auto_answer")) {
                autoAnswer = theKeyValue[1];
            }
        }
    }

    /**
     * An unset value (null) gives false, as does any text other than "true".
     */
    public boolean isAutoAnswer() {
        return NgnStringUtils.equals(autoAnswer, "true");
    }

    public boolean isMeeting() {
        return meeting;
    }

    public boolean isVideoMonitor() {
        return NgnStringUtils.equals(callType, "monitor");
    }
}
