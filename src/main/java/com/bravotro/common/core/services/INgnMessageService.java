/*
 * Declares chat messaging for single and group conversations. It covers loading dialog lists page
 * by page, sending, deleting and searching messages, tracking read state, and managing groups and
 * their members. Results such as history, search hits, group members and opened files arrive
 * through callbacks. Incoming events are exposed through an observable message event and a
 * listener.
 */
package com.bravotro.common.core.services;

import com.bravotro.common.core.integration.interf.IMessageEventListener;
import com.bravotro.common.core.integration.resp.ChatGroupMember;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnMessageEvent;
import com.bravotro.common.core.utils.NgnCallbackFunc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface INgnMessageService extends INgnBaseService {

    IMessageEventListener getMessageEventListener();

    void load();

    List<NgnChatMessage> loadSingleMessageDialog(int page, int limit);

    List<NgnChatMessage> loadGroupMessageDialog(int page, int limit);

    /**
     * Completes through the callback, which receives an NgnChatMessage; type and txt are passed
     * beside the message object.
     */
    void sendMessage(NgnChatMessage message, int type, String txt, NgnCallbackFunc<NgnChatMessage> cbFunc);

    int checkReadState();

    void updateReadState(String targetId, boolean isGroup);

    int loadMessageSingleHasRead(int receiver, int state);

    NgnMessageEvent observableMessageEvent();

    void loadHistoryMessage(int page, int limit, String conversationId, String userId, boolean isGroup, NgnCallbackFunc<List<NgnChatMessage>> cbFunc);

    void modifyGroupName(String groupId, String groupName, boolean needSynRemote);

    void deleteGroup(String groupId);

    int loadMessageGroupHasRead(int receiver, int state);

    void createGroup(String groupName, List<String> groupMember);

    void loadGroupMember(String groupId, NgnCallbackFunc<List<ChatGroupMember>> cbFunc);

    /**
     * Takes members both as a list and as a single string, and the callback receives a list of
     * ChatGroupMember.
     */
    void addGroupMember(List<String> group_member, String groupId, String groupMember, NgnCallbackFunc<List<ChatGroupMember>> cbFunc);

    void deleteMessage(NgnChatMessage message);

    void searchMessageDialog(String keyWord, String key, NgnCallbackFunc<List<NgnChatMessage>> callbackFunc);

    void openMessageFile(NgnChatMessage message,NgnCallbackFunc<File> callbackFunc);

    void searchMessageHistory(boolean isGroup, String tel, String key, String userId,NgnCallbackFunc<List<NgnChatMessage>> cbFunc);

    boolean isRecordVideo();

    void setRecordVideo(boolean recordVideo);

    /**
     * Declared to return an ArrayList rather than a List.
     */
    ArrayList<String> getSelectIdList();


}
