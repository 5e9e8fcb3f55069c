// Stand-in for doubango tinyWRAP (not served): REGISTER of the stack's identity (digest answered, refreshed before it expires).
package org.doubango.tinyWRAP;

public class RegistrationSession extends SipSession {
    private static final int EXPIRES = 3600;
    private SipMessage sent;
    private int generation;

    public RegistrationSession(SipStack stack) {
        super(stack);
        setToUri(stack.impu());
        stack.dialogs.put(callId, this);
    }

    public boolean register_() {
        stack.post(() -> send(EXPIRES));
        return true;
    }

    public boolean unRegister() {
        stack.post(() -> send(0));
        return true;
    }

    private void send(int expires) {
        generation++;
        sent = request("REGISTER", stack.registrarUri()).add("Expires", String.valueOf(expires));
        if (!send(sent)) {
            fail((short) 503, "Service Unavailable (no connection to the proxy)", null);
        }
    }

    private RegistrationEvent.Type type() {
        return "0".equals(sent.getSipHeaderValue("Expires")) ? RegistrationEvent.Type.UNREGISTER : RegistrationEvent.Type.REGISTER;
    }

    private void fail(short code, String phrase, SipMessage msg) {
        stack.raise(new RegistrationEvent(type(), code, phrase, this, msg));
    }

    @Override
    void onResponse(SipMessage response) {
        if (sent == null || response.cseq() != cseq || response.code() < 200) {
            return;
        }
        if (response.code() == 401 || response.code() == 407) {
            SipMessage again = withCredentials(sent, response);
            if (again != null) {
                sent = again;
                if (!send(sent)) {
                    fail((short) 503, "Service Unavailable (no connection to the proxy)", null);
                }
                return;
            }
        }
        if (response.code() >= 200 && response.code() < 300 && type() == RegistrationEvent.Type.REGISTER) {
            String granted = response.getSipHeaderValue("Expires");
            int expires = granted == null ? EXPIRES : Integer.parseInt(granted.trim());
            final int g = generation;
            stack.schedule(() -> {
                if (g == generation) {
                    send(EXPIRES);
                }
            }, Math.max(expires - 30, expires / 2));
        }
        stack.raise(new RegistrationEvent(type(), response.code(), response.phrase(), this, response));
    }
}
