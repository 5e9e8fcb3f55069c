// Stand-in for doubango tinyWRAP (not served): a step of a call (INVITE dialog) on the wire.
package org.doubango.tinyWRAP;

public class InviteEvent extends SipEvent {
    public enum Type { INCOMING, INPROGRESS, RINGING, EARLY_MEDIA, CONNECTED, TERMINATING, TERMINATED }

    private final Type type;
    private final twrap_media_type_t mediaType;

    InviteEvent(Type type, short code, String phrase, CallSession session, SipMessage message) {
        super(code, phrase, session, message);
        this.type = type;
        this.mediaType = session.getMediaType();
    }

    public Type getType() {
        return type;
    }

    public twrap_media_type_t getMediaType() {
        return mediaType;
    }

    /** The session of an incoming call, handed to the application. */
    public CallSession takeCallSessionOwnership() {
        return (CallSession) getBaseSession();
    }
}
