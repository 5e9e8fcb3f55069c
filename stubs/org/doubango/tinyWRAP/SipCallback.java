// Stand-in for doubango tinyWRAP (not served): the callback a stack raises its events on (from its own thread).
package org.doubango.tinyWRAP;

public abstract class SipCallback {
    public int OnStackEvent(StackEvent e) {
        return 0;
    }

    public int OnRegistrationEvent(RegistrationEvent e) {
        return 0;
    }

    public int OnInviteEvent(InviteEvent e) {
        return 0;
    }

    public int OnMessagingEvent(MessagingEvent e) {
        return 0;
    }
}
