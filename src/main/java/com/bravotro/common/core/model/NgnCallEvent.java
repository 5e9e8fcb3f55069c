/*
 * Observable call-state holder. The two-argument notifyEventChange builds a fresh NgnCallEvent
 * snapshot from the event args and state, records the new state here, and passes the snapshot to
 * observers. The one-argument form only updates inviteState and passes this object itself.
 */
package com.bravotro.common.core.model;

import com.bravotro.common.core.events.NgnInviteEventArgs;
import com.bravotro.common.core.events.NgnInviteEventTypes;
import com.bravotro.common.core.media.CallType;
import com.bravotro.common.core.sip.NgnInviteSession;
import com.bravotro.common.core.utils.NgnObservableObject;

/**
 * 通话相关的被观察对象
 */
public class NgnCallEvent extends NgnObservableObject {
    private NgnInviteEventTypes eventType;
    private NgnInviteSession.InviteState inviteState;
    private CallType callType;
    private long callId;

    public NgnCallEvent() {
        super();
    }

    public NgnCallEvent(final NgnInviteEventArgs args, final NgnInviteSession.InviteState callState) {
        super();
        this.callId = args.c();
        this.callType = args.b();
        this.eventType = args.a();
        this.inviteState = callState;

    }

    public long getCallId() {
        return callId;
    }

    public CallType getCallType() {
        return callType;
    }

    public NgnInviteEventTypes getEventType() {
        return eventType;
    }

    public NgnInviteSession.InviteState getInviteState() {
        return inviteState;
    }

    public void notifyEventChange(final NgnInviteEventArgs args, final NgnInviteSession.InviteState callState) {
        // With null args nothing happens at all. Not even inviteState is updated, and no observer
        // is notified.
        if (args == null) {
            return;
        }

        NgnCallEvent callEvent = new NgnCallEvent(args, callState);
        this.inviteState = callState;
        super.setChangedAndNotifyObservers(callEvent);
    }

    /**
     * Observers get this instance, so its callId, callType and eventType are whatever the
     * constructor set, and only inviteState changes.
     */
    public void notifyEventChange(final NgnInviteSession.InviteState callState) {
        this.inviteState = callState;
        super.setChangedAndNotifyObservers(this);

    }
}
