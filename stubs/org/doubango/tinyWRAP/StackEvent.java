// Stand-in for doubango tinyWRAP (not served): the stack's connection to its proxy came up, failed or went down.
package org.doubango.tinyWRAP;

public class StackEvent extends SipEvent {
    public enum Type { STARTED, FAILED_TO_START, STOPPED, DISCONNECTED }

    private final Type type;

    StackEvent(Type type, String phrase) {
        super((short) 0, phrase, null, null);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
