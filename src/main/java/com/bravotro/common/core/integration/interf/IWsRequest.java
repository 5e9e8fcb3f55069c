/*
 * Declares the Ws-side requests: chat groups, message history, users and organizations, channels,
 * meetings, login, position, password, user name and certificates. Several operations come in two
 * forms, one returning its result directly and one reporting through an NgnCallbackFunc;
 * addChatGroupMember, modifyChatGroupName and sendMessage are examples. channelGet, channelOut and
 * channelRelease return void and take no callback, so they report nothing back to the caller.
 */
package com.bravotro.common.core.integration.interf;

import com.bravotro.common.core.integration.resp.ChatGroup;
import com.bravotro.common.core.integration.resp.WsRespResult;
import com.bravotro.common.core.model.NgnChannelInfo;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnLocation;
import com.bravotro.common.core.model.NgnLoginInfo;
import com.bravotro.common.core.model.NgnMeetOnAndOff;
import com.bravotro.common.core.model.NgnOrganization;
import com.bravotro.common.core.model.NgnRuntimeConfig;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.model.NgnVersionInfo;
import com.bravotro.common.core.utils.NgnCallbackFunc;

import java.util.List;

public interface IWsRequest extends IKeep {

    boolean addChatGroupMember(List<String> groupIds, String name, String type);

    void addChatGroupMember(List<String> groupIds, String name, String type, NgnCallbackFunc<Boolean> callbackFunc);

    void modifyChatGroupName(String groupId, String groupName, NgnCallbackFunc<String> callbackFunc);

    /**
     * groupId comes before groupName here and in the callback form.
     */
    String modifyChatGroupName(String groupId, String groupName);

    void deleteChatGroup(String groupId, NgnCallbackFunc<ChatGroup> callbackFunc);

    void createChatGroup(String name, List<String> memberIds, NgnCallbackFunc<WsRespResult<ChatGroup>> callbackFunc);

    /**
     * Takes the callback first and the keyword second, the reverse of loadUserByOrganized,
     * loadUsersByChannel and loadChannelById.
     */
    void loadExtreUser(NgnCallbackFunc<List<NgnUserEntity>> callbackFunc, String keyword);

    /**
     * lastTime is a long and type an int here, while loadHistoryMessage takes lastTime as a String
     * and type as a long, so callers have to convert between the two.
     */
    void loadFirstHistoryMessage(String keyword, int pageSize, long lastTime, int type, NgnCallbackFunc<List<NgnChatMessage>> callbackFunc);

    /**
     * pageSize comes first here, but keyword comes first in loadFirstHistoryMessage and
     * loadNewLastMessage; groupId is an int in both this method and loadNewLastMessage.
     */
    List<NgnChatMessage> loadHistoryMessage(int pageSize, String lastTime, String keyword, int groupId, long type);

    List<NgnChatMessage> loadNewLastMessage(String keyword, int pageSize, String lastTime, int groupId);

    /**
     * Takes a callback as its only argument yet also returns a list.
     */
    List<NgnChatMessage> loadSingleMessageDialog(NgnCallbackFunc<List<NgnChatMessage>> callbackFunc);

    NgnRuntimeConfig loadRuntimeConfig();

    void loadAllOrganized(NgnCallbackFunc<List<NgnOrganization>> callbackFunc);

    void loadUserByOrganized(String keyword, NgnCallbackFunc<List<NgnUserEntity>> callbackFunc);

    void loadAllUser(NgnCallbackFunc<List<NgnUserEntity>> callbackFunc);

    void loadUsersByChannel(String keyword, NgnCallbackFunc<List<NgnUserEntity>> callbackFunc);

    void loadChannelById(String keyword, NgnCallbackFunc<List<NgnChannelInfo>> callbackFunc);

    NgnVersionInfo loadVersionInfo(int version, String platform, String type);

    void sendWsMessage(String message);

    /**
     * Returns a String reply, whereas sendWsMessage returns nothing.
     */
    String sendSyncWsMessage(String keyword, String type);

    void channelGet(String channelId);

    /**
     * Unlike channelOut and channelRelease, reports an NgnChannelInfo back through its callback.
     */
    void channelIn(String channelId, NgnCallbackFunc<NgnChannelInfo> callbackFunc);

    void channelOut(String channelId);

    void channelRelease(String channelId);

    void modifyLoginPassword(String pwd, NgnCallbackFunc<String> callbackFunc);

    void modifyUserName(String userName, NgnCallbackFunc<String> callbackFunc);

    /**
     * Takes no position, while the overload below passes an NgnLocation explicitly.
     */
    void postUserPosition();

    void postUserPosition(NgnLocation userPosition);

    String obtainMessageId();

    String downloadCaCrt();

    List<NgnChannelInfo> loadChannelsByUser();

    /**
     * meeton takes a video flag that meetoff lacks; both share channelId, id and type and report
     * an NgnMeetOnAndOff.
     */
    void meeton(String channelId, boolean video, int id, long type, NgnCallbackFunc<NgnMeetOnAndOff> callbackFunc);

    void meetoff(String channelId, int id, long type, NgnCallbackFunc<NgnMeetOnAndOff> callbackFunc);

    /**
     * Returns a String version, alongside downloadCaCrt, which also returns a String.
     */
    String loadCaCrtVersion();

    /**
     * Delivers the NgnLoginInfo only through the callback.
     */
    void loginWs(String name, String pwd, NgnCallbackFunc<NgnLoginInfo> callbackFunc);

    /**
     * The synchronous form returns an NgnChatMessage, and the overload below delivers one through
     * its callback instead.
     */
    NgnChatMessage sendMessage(NgnChatMessage message);

    void sendMessage(NgnChatMessage message, NgnCallbackFunc<NgnChatMessage> callbackFunc);
}
