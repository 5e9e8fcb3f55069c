/*
 * Callbacks for meeting events. Meeting on and off carry an NgnMeetOnAndOff. The ten per-user
 * events (in, out, mute, unmute, start talk, stop talk, add, kick, deaf, undeaf) each carry an
 * NgnMeetUserState.
 */
package com.bravotro.common.core.integration.interf;

import com.bravotro.common.core.model.NgnMeetOnAndOff;
import com.bravotro.common.core.model.NgnMeetUserState;

public interface IMeetingListener extends IKeep {
    void meetingOn(NgnMeetOnAndOff meetOnAndOff);

    void meetingOff(NgnMeetOnAndOff meetOnAndOff);

    void meetingInUser(NgnMeetUserState userState);

    void meetingOutUser(NgnMeetUserState userState);

    void meetingMuteUser(NgnMeetUserState userState);

    void meetingUnMuteUser(NgnMeetUserState userState);

    /**
     * Talking arrives as two separate calls, so a listener that shows who is talking has to pair
     * this with meetingMemberStopTalk.
     */
    void meetingMemberStartTalk(NgnMeetUserState userState);

    void meetingMemberStopTalk(NgnMeetUserState userState);

    void meetingAddUser(NgnMeetUserState userState);

    void meetingKickUser(NgnMeetUserState userState);

    void meetingDeaf(NgnMeetUserState userState);

    void meetingUnDeaf(NgnMeetUserState userState);
}
