// Stand-in for doubango tinyWRAP (not served): a MESSAGE request arrived.
package org.doubango.tinyWRAP;

public class MessagingEvent extends SipEvent {
    MessagingEvent(String phrase, MessagingSession session, SipMessage message) {
        super((short) 0, phrase, session, message);
    }

    public MessagingSession takeSessionOwnership() {
        return (MessagingSession) getBaseSession();
    }
}
