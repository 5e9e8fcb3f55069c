// Stand-in for doubango tinyWRAP (not served): REGISTER of the stack's identity (digest answered, refreshed before it expires).
package org.doubango.tinyWRAP;

public class RegistrationSession extends SipSession {
    /**
     * Every REGISTER asks for 3600 seconds and this stub gives no way to change it, unlike the
     * library's sessions, whose setExpires sets the value.
     */
    private static final int EXPIRES = 3600;
    /** RFC 3261 timer F: a REGISTER with no final answer by then has failed. */
    private static final int TIMEOUT = 32;
    private SipMessage sent;
    private boolean pending;
    private int generation;

    public RegistrationSession(SipStack stack) {
        super(stack);
        setToUri(stack.impu());
        stack.dialogs.put(callId, this);
    }

    public boolean register_() {
        if (!stack.post(() -> send(EXPIRES))) {
            stack.raise(new RegistrationEvent(RegistrationEvent.Type.REGISTER, (short) 503, "Service Unavailable (stack not started)", this, null));
        }
        return true;
    }

    public boolean unRegister() {
        if (!stack.post(() -> send(0))) {
            stack.raise(new RegistrationEvent(RegistrationEvent.Type.UNREGISTER, (short) 503, "Service Unavailable (stack not started)", this, null));
        }
        return true;
    }

    private void send(int expires) {
        generation++;
        transmit(request("REGISTER", stack.registrarUri()).add("Expires", String.valueOf(expires)));
    }

    private void transmit(SipMessage request) {
        sent = request;
        pending = true;
        if (!send(request)) {
            pending = false;
            fail((short) 503, "Service Unavailable (no connection to the proxy)", null);
            return;
        }
        stack.schedule(() -> {
            if (sent == request && pending) {
                pending = false;
                fail((short) 408, "Request Timeout", null);
            }
        }, TIMEOUT);
    }

    private RegistrationEvent.Type type() {
        return "0".equals(sent.getSipHeaderValue("Expires")) ? RegistrationEvent.Type.UNREGISTER : RegistrationEvent.Type.REGISTER;
    }

    private void fail(short code, String phrase, SipMessage msg) {
        stack.raise(new RegistrationEvent(type(), code, phrase, this, msg));
    }

    @Override
    void onResponse(SipMessage response) {
        if (!pending || response.cseq() != cseq || response.code() < 200) {
            return;
        }
        pending = false;
        if (response.code() == 401 || response.code() == 407) {
            SipMessage again = withCredentials(sent, response);
            if (again != null) {
                transmit(again);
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
