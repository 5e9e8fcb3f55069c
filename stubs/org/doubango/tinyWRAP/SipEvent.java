// Stand-in for doubango tinyWRAP (not served): base of the events a stack raises.
package org.doubango.tinyWRAP;

public class SipEvent {
    private final short code;
    private final String phrase;
    private final SipSession session;
    private final SipMessage message;

    SipEvent(short code, String phrase, SipSession session, SipMessage message) {
        this.code = code;
        this.phrase = phrase;
        this.session = session;
        this.message = message;
    }

    /** SIP status code that caused the event, 0 when none did. */
    public short getCode() {
        return code;
    }

    public String getPhrase() {
        return phrase;
    }

    public SipSession getBaseSession() {
        return session;
    }

    /** The message that caused the event, or null. */
    public SipMessage getSipMessage() {
        return message;
    }
}
