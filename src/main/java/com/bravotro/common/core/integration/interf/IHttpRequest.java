/*
 * Declares the HTTP-side calls: account setup, call and meeting history paging, meeting and member
 * control by room id, file transfer, chat group loading and video monitor streams. Member and room
 * control calls return a boolean directly. downloadFile and uploadFile both return a value and
 * take an NgnCallbackFunc. getMeetingInfo, loadGroupMember and loadGroupMessages return nothing
 * and deliver only through their callback.
 */
package com.bravotro.common.core.integration.interf;

import com.bravotro.common.core.integration.resp.ChatGroupMember;
import com.bravotro.common.core.integration.resp.GroupData;
import com.bravotro.common.core.integration.resp.RespMonitorStream;
import com.bravotro.common.core.model.NgnHistoryData;
import com.bravotro.common.core.model.NgnInfoData;
import com.bravotro.common.core.model.NgnMeetEntity;
import com.bravotro.common.core.model.NgnMeetHistoryData;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.model.NgnVideoMonitorEntity;
import com.bravotro.common.core.utils.NgnCallbackFunc;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface IHttpRequest extends IKeep {

    void createAccount();

    NgnInfoData loadControlInfoData();

    /**
     * page selects the page, and map carries any further parameters.
     */
    NgnHistoryData loadHistoryCall(int audio, int page, Map<String, Object> map);

    List<NgnUserEntity> getMeetingMemberDetail(String roomId);

    /**
     * The deaf, undeaf, mute and unmute calls all take roomId first and userId second.
     */
    boolean unDeafMember(String roomId, String userId);

    boolean deafMember(String roomId, String userId);

    boolean unMuteMember(String roomId, String userId);

    boolean muteMember(String roomId, String userId);

    boolean stopMeeting(String roomId);

    boolean startMeeting(String roomId, boolean isStart);

    boolean deleteMember(String roomId, List<NgnUserEntity> memberIds);

    /**
     * addMember takes an audio flag, as createMeeting takes isAudio.
     */
    boolean addMember(String roomId, boolean audio, List<NgnUserEntity> memberIds);

    boolean setVideoLayout(String roomId, String layout);

    File downloadFile(String url, String name, NgnCallbackFunc<File> callbackFunc);

    String uploadFile(String path, String groupId, NgnCallbackFunc<Void> callbackFunc);

    /**
     * Pages by pageNum and pageSize, whereas loadHistoryCall takes only a page.
     */
    NgnMeetHistoryData loadMeetHistory(int pageNum, int pageSize, Map<String, Object> params);

    String createMeeting(String title, boolean isAudio, boolean record, List<NgnUserEntity> entities);

    List<NgnMeetEntity> getMeetingInfoList(String keyword);

    NgnMeetEntity getMeetingDetail(String meetingId);

    /**
     * Uses the same keyword as getMeetingInfoList but hands back an untyped List<?> through the
     * callback instead of returning it.
     */
    void getMeetingInfo(String keyword, NgnCallbackFunc<List<?>> callbackFunc);

    void loadGroupMember(String groupId, NgnCallbackFunc<List<ChatGroupMember>> callbackFunc);

    void loadGroupMessages(String keyword, NgnCallbackFunc<GroupData.DataBean> callbackFunc);

    boolean pullStreamInMeeting(String roomId, String streamUrl);

    boolean stopStreamInMeeting(String roomId);

    /**
     * startMonitorStream and startMeetMonitorStream share serviceId and dest and differ only in
     * their first id.
     */
    RespMonitorStream startMonitorStream(String id, String serviceId, String dest);

    RespMonitorStream startMeetMonitorStream(String meetId, String serviceId, String dest);

    /**
     * Looks devices up by parent id, while getAllMonitorDevice takes no filter.
     */
    List<NgnVideoMonitorEntity> getVideoMonitorByParentId(String parentId);

    List<NgnVideoMonitorEntity> getAllMonitorDevice();
}
