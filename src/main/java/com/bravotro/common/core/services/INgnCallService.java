/*
 * Declares the call contract on top of the start and stop lifecycle: placing audio and video
 * calls, answering and hanging up by a long call id, SOS, and access to the AV sessions behind
 * calls. The implementation tracks a separate new call id and current call id, each with its own
 * setter. Callers coordinate through the plain objects returned by the lock getters.
 */
package com.bravotro.common.core.services;

import android.content.Intent;

import com.bravotro.common.core.integration.interf.InviteEventListener;
import com.bravotro.common.core.model.NgnCallEvent;
import com.bravotro.common.core.model.NgnMeetEntity;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.sip.NgnAVSession;

public interface INgnCallService extends INgnBaseService {

    NgnCallEvent observableCallEvent();

    /**
     * The call-placing methods return an NgnResult rather than throwing, so callers must inspect
     * it; the two-argument forms add the segment-call flag.
     */
    NgnResult makeAudioCall(String number);

    NgnResult makeAudioCall(String number, boolean isSegmentCall);

    NgnResult makeVideoCall(String number);

    NgnResult makeVideoCall(String number, boolean isSegmentCall);

    void acceptCall(long caller);

    void hangUpCall(long caller);

    void makeSoS(boolean needDirect);

    boolean isCallStop();

    void setStop(boolean value);

    boolean isCallDestroy();

    void setDestroy(boolean destroyed);

    boolean isCalling(boolean checkMeet);

    NgnResult startCallReminder(NgnMeetEntity meet, boolean manual);

    void startCallReminder(NgnAVSession session);

    void addInviteListener(InviteEventListener eventHandler);

    void broadcastInviteEvent(Intent intent);

    NgnAVSession getNewAvSession();

    long getNewCallId();

    void setNewCallId(long callId);

    void setCurrentCallId(long callId);

    NgnAVSession getCurrentAvSession();

    NgnAVSession getAvSession(long id);

    /**
     * Returns a plain Object, which is only useful as a monitor that callers share when they read
     * or change call state together.
     */
    Object getCallLock();

    int checkSpeakerPhone();

    int callActiveSession();

    Object getCallMeetSelfLock();

    boolean isCallMeetSelfing();

    void setCallMeetSelfing(boolean selfing);

    /**
     * Unlike makeAudioCall and makeVideoCall, this returns a long call id directly instead of an
     * NgnResult.
     */
    long makeDirectCall(String phone, boolean isVideoCall);

    NgnUserEntity getRemoteDisplayInfo(long callId);
}
