/*
 * Carries an INVITE session's id, event type, media type and phrase between components as a
 * Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which the base class
 * hands to readFromParcel. Each enum travels as its name, and a null enum is written as a null
 * string and read back as null.
 */
package com.bravotro.common.core.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.bravotro.common.core.media.CallType;

/**
 * What happened to an INVITE session: a() the event type, b() the media type, c() the session id.
 */
public class NgnInviteEventArgs extends NgnEventArgs {

    private long sessionId;
    private NgnInviteEventTypes eventType;
    private CallType mediaType;
    private String phrase;

    public NgnInviteEventArgs(long sessionId, NgnInviteEventTypes eventType, CallType mediaType, String phrase) {
        super();
        this.sessionId = sessionId;
        this.eventType = eventType;
        this.mediaType = mediaType;
        this.phrase = phrase;
    }

    /**
     * The base constructor calls readFromParcel before this class's field initializers run, so
     * giving these fields initializers would overwrite the values just read.
     */
    protected NgnInviteEventArgs(Parcel in) {
        super(in);
    }

    public NgnInviteEventTypes a() {
        return eventType;
    }

    public CallType b() {
        return mediaType;
    }

    public long c() {
        return sessionId;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Reads in exactly the order writeToParcel writes: id, event type name, media type name,
        // phrase. Changing one side alone misreads every later value.
        sessionId = in.readLong();
        String type = in.readString();
        eventType = type == null ? null : NgnInviteEventTypes.valueOf(type);
        String media = in.readString();
        mediaType = media == null ? null : CallType.valueOf(media);
        phrase = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sessionId);
        dest.writeString(eventType == null ? null : eventType.name());
        dest.writeString(mediaType == null ? null : mediaType.name());
        dest.writeString(phrase);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NgnInviteEventArgs> CREATOR = new Parcelable.Creator<NgnInviteEventArgs>() {
        @Override
        public NgnInviteEventArgs createFromParcel(Parcel in) {
            return new NgnInviteEventArgs(in);
        }

        @Override
        public NgnInviteEventArgs[] newArray(int size) {
            return new NgnInviteEventArgs[size];
        }
    };
}
