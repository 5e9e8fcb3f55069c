// Stand-in for doubango tinyWRAP (not served): a MESSAGE request received, answered by accept (200) or reject (603).
package org.doubango.tinyWRAP;

/**
 * Answers received MESSAGEs only; unlike tinyWRAP, it cannot send any.
 */
public class MessagingSession extends SipSession {
    private SipMessage received;

    public MessagingSession(SipStack stack) {
        super(stack);
    }

    MessagingSession(SipStack stack, SipMessage received) {
        super(stack);
        this.received = received;
        this.callId = received.getSipHeaderValue("Call-ID");
        this.remoteUri = SipMessage.uri(received.getSipHeaderValue("From"));
    }

    public boolean accept() {
        return answer(200, "OK");
    }

    public boolean reject() {
        return answer(603, "Decline");
    }

    private boolean answer(int code, String phrase) {
        final SipMessage m = received;
        if (m == null) {
            return false;
        }
        received = null;
        stack.post(() -> send(response(m, code, phrase)));
        return true;
    }
}
