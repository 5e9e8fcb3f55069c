package com.bravotro.common.core.utils;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.SipAccountConfigurator;

/**
 * Helpers for SIP and tel URIs such as "Name" &lt;sip:1001@host&gt;, sip:1001@host and tel:+861001.
 */
public final class NgnUriUtils {

    private NgnUriUtils() {
    }

    /**
     * The display name of the URI, or its user part when it has none.
     */
    public static String getDisplayName(String uri) {
        if (NgnStringUtils.isNullOrEmpty(uri)) {
            return uri;
        }
        int lt = uri.indexOf('<');
        if (lt > 0) {
            String name = uri.substring(0, lt).trim();
            if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
                name = name.substring(1, name.length() - 1);
            }
            if (name.length() > 0) {
                return name;
            }
        }
        return getValidPhoneNumber(uri);
    }

    /**
     * The user part of the URI ("1001" for sip:1001@host), or null when there is none.
     */
    public static String getValidPhoneNumber(String uri) {
        if (NgnStringUtils.isNullOrEmpty(uri)) {
            return null;
        }
        String value = uri.trim();
        int lt = value.indexOf('<');
        if (lt >= 0) {
            int gt = value.indexOf('>', lt);
            value = value.substring(lt + 1, gt > lt ? gt : value.length());
        }
        if (NgnStringUtils.startsWith(value, "sips:", true)) {
            value = value.substring(5);
        } else if (NgnStringUtils.startsWith(value, "sip:", true) || NgnStringUtils.startsWith(value, "tel:", true)) {
            value = value.substring(4);
        }
        int end = value.length();
        for (char c : new char[]{'@', ';', '?', '>'}) {
            int i = value.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        value = value.substring(0, end).trim();
        return value.length() > 0 ? value : null;
    }

    /**
     * sip:number@realm for a bare number (the realm the SIP account was configured with); a
     * sip: or tel: URI is kept. Null when the number is empty, has blanks, or no realm is known.
     */
    public static String makeValidSipUri(String number) {
        if (NgnStringUtils.isNullOrEmpty(number)) {
            return null;
        }
        String value = number.trim();
        if (value.length() == 0 || value.matches(".*\\s.*")) {
            return null;
        }
        if (NgnStringUtils.startsWith(value, "sip:", true) || NgnStringUtils.startsWith(value, "sips:", true)
                || NgnStringUtils.startsWith(value, "tel:", true)) {
            return getValidPhoneNumber(value) == null ? null : value;
        }
        if (value.contains("@")) {
            return value.startsWith("@") ? null : "sip:" + value;
        }
        String realm = RdsContext.getConfigurationService().getString(SipAccountConfigurator.KEY_REALM, "");
        if (NgnStringUtils.isNullOrEmpty(realm)) {
            return null;
        }
        if (NgnStringUtils.startsWith(realm, "sip:", true)) {
            realm = realm.substring(4);
        }
        return "sip:" + value + "@" + realm;
    }
}
