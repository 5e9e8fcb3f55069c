// Stand-in for doubango tinyWRAP (not served): final answer to a REGISTER (or its transport failure).
package org.doubango.tinyWRAP;

public class RegistrationEvent extends SipEvent {
    public enum Type { REGISTER, UNREGISTER }

    private final Type type;

    RegistrationEvent(Type type, short code, String phrase, SipSession session, SipMessage message) {
        super(code, phrase, session, message);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
