/*
 * Declares meeting control: creating, starting, stopping and quitting meetings, fetching lists and
 * details, and managing members. Members can be added, deleted, muted, unmuted, deafened and
 * undeafened. Most remote operations report through NgnCallbackFunc callbacks instead of return
 * values, while the meeting list, meeting events and current meeting are exposed for observation.
 * A temporary file can save, read back and delete a meeting by its id.
 */
package com.bravotro.common.core.services;

import com.bravotro.common.core.integration.interf.IMeetingListener;
import com.bravotro.common.core.model.NgnMeetEntity;
import com.bravotro.common.core.model.NgnMeetEvent;
import com.bravotro.common.core.model.NgnMeetList;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnObservableEntity;

import java.util.List;

public interface INgnMeetService extends INgnBaseService {

    void load();

    NgnMeetList observableMeetList();

    NgnMeetEvent observableMeetEvent();

    void quitMeeting(String callId);

    void getMeetingList(String userId,NgnCallbackFunc<List<NgnMeetEntity>> cbFunc);

    NgnObservableEntity<NgnMeetEntity> observableCurrentMeet();

    void getMeetingDetail(String meetId,NgnCallbackFunc<NgnMeetEntity> cbFunc);

    void getMeetingMemberDetail(String meetId, NgnCallbackFunc<List<NgnUserEntity>> cbFunc);

    void setVideoLayout(String meetId,String type,NgnCallbackFunc<Boolean> cbFunc);

    boolean isStartBySelf();

    void setStartBylf(boolean isSelf);

    /**
     * Member operations take the acting user's id and the list of target members, and they report
     * success as a Boolean through the callback.
     */
    void deafMember(final String userId, final List<NgnUserEntity> members,NgnCallbackFunc<Boolean> cbFunc);

    void unDeafMember(final String userId, final List<NgnUserEntity> members,NgnCallbackFunc<Boolean> cbFunc);

    void stopMeeting(final String userId,NgnCallbackFunc<Boolean> cbFunc);

    void addMember(String userId, boolean callPhone, List<NgnUserEntity> users,NgnCallbackFunc<Boolean> cbFunc);

    void deleteMember(String userId, List<NgnUserEntity> members,NgnCallbackFunc<Boolean> cbFunc);

    /**
     * Returns a plain object used as a monitor, which has no link to setMeetLock, since that
     * method takes a boolean flag.
     */
    Object getMeetLock();

    void muteMember(String userId, List<NgnUserEntity> members,NgnCallbackFunc<Boolean> cbFunc);

    void unMuteMember(String userId, List<NgnUserEntity> members,NgnCallbackFunc<Boolean> cbFunc);

    IMeetingListener getMeetingHandler();

    void saveMeetTempFile(String meetingId);

    NgnMeetEntity readMeetTempFile();

    void deleteMeetTempFile();

    void startMeeting(String token,boolean isSelf,NgnCallbackFunc<Boolean> cbFunc);

    /**
     * The callback receives a String result instead of the method returning one.
     */
    void createMeeting(String token,boolean isLive,boolean isSpeaker,List<NgnUserEntity> members,NgnCallbackFunc<String> cbFunc);

    NgnMeetEntity getCurrentMeeting();

    boolean oUnLock();

    String getCurrentMeetingId();

    boolean isMuteAll();

    void setMeetLock(boolean lock);

    void setMuteAll(boolean muteAll);

}
