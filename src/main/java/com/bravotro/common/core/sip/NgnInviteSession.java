package com.bravotro.common.core.sip;

import com.bravotro.common.core.media.CallType;

/**
 * A session made by an INVITE: its media and the state of the call.
 */
public abstract class NgnInviteSession extends NgnSipSession {

    /**
     * NONE until the call is placed or arrives. CONNECTED, TERMINATEDCHANNEL, INCALL_NEWCALL and
     * IMACTIVITYINCOMING are states the call service reports to the screens.
     */
    public enum InviteState {
        NONE,
        INCOMING,
        INPROGRESS,
        REMOTE_RINGING,
        EARLY_MEDIA,
        INCALL,
        CONNECTED,
        TERMINATING,
        TERMINATED,
        TERMINATEDCHANNEL,
        INCALL_NEWCALL,
        IMACTIVITYINCOMING
    }

    protected final CallType mMediaType;
    protected InviteState mState = InviteState.NONE;

    protected NgnInviteSession(NgnSipStack sipStack, CallType mediaType) {
        super(sipStack);
        mMediaType = mediaType;
    }

    public CallType getMediaType() {
        return mMediaType;
    }

    public InviteState getState() {
        return mState;
    }

    public void setState(InviteState state) {
        mState = state;
    }

    public boolean isActive() {
        return mState != InviteState.NONE && mState != InviteState.TERMINATING && mState != InviteState.TERMINATED;
    }

    public boolean isConnected() {
        return mState == InviteState.INCALL;
    }
}
