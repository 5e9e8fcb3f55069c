/*
 * Keeps a local chat store in sync with the server, using two tables. The message-data table holds
 * one summary row per conversation, which saveMessage updates or inserts. The history table holds
 * every message. Server fetches from load(), acknowledged sends from sendMessage, and pushes
 * through messageEventListener all flow into saveMessage. saveMessage appends history, updates the
 * summary and fires NgnMessageEvent changes to observers. Most database and network work runs in
 * NgnThreadTask.executeByCpu background tasks. Those tasks share the loadedMessageTimeStamp paging
 * cursor and messageCallbackRef, and start() must run first because it sets the vibrator and
 * download directory used later.
 */
package com.bravotro.common.core.services.impl;

import android.os.Environment;
import android.os.Vibrator;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.db.NgnDbHelper;
import com.bravotro.common.core.integration.interf.IMessageEventListener;
import com.bravotro.common.core.integration.resp.ChatGroup;
import com.bravotro.common.core.integration.resp.ChatGroupMember;
import com.bravotro.common.core.integration.resp.GroupData;
import com.bravotro.common.core.integration.resp.WsRespResult;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnMessageEvent;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.services.INgnMessageService;
import com.bravotro.common.core.services.INgnSoundService;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnDateTimeUtils;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NgnMessageService
        implements INgnMessageService {

    /**
     * Set by start() to the external storage root plus "/File" and passed to downloadFile as the
     * target folder; null before start().
     */
    private String downloadDir;
    /**
     * Only stored and returned by the two accessors below; nothing else in this class reads it.
     */
    private boolean recordVideo;
    /**
     * Created lazily by observableMessageEvent(); stop() removes its observers but keeps the
     * object.
     */
    private NgnMessageEvent messageEvent;
    /**
     * Paging cursor for loadHistoryMessage: a page 0 call resets it, and each later page loads
     * rows strictly older than it. It is shared by all conversations, so each new conversation
     * must start again at pageIndex 0.
     */
    private long loadedMessageTimeStamp;
    /**
     * Returned by reference from getSelectIdList, so callers read and change this same list; this
     * class never adds to it itself.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Assigned in start(); saveMessage calls vibrate on it whenever needNotify is true, so start()
     * must have run before any notifying save.
     */
    private Vibrator vibrator;
    /**
     * Weak reference to the callback of the most recent sendMessage call. Each send overwrites it,
     * so upload progress is reported to whichever caller sent last.
     */
    WeakReference<NgnCallbackFunc<NgnChatMessage>> messageCallbackRef;

    @Override
    public boolean isRecordVideo() {

        return this.recordVideo;
    }

    @Override
    public void setRecordVideo(boolean recordVideo) {

        this.recordVideo = recordVideo;
    }

    /**
     * Single progress listener handed to every uploadFile call in sendMessage. onSuccess is empty
     * because sendMessage takes the uploaded result from uploadFile's return value.
     */
    private NgnCallbackFunc<Void> uploadProgressCallback = new NgnCallbackFunc<Void>() {

        @Override
        public void onSuccess(Void data, Object[]... extra) {

        }

        @Override
        public void onProcess(String currentProgress) {

            super.onProcess(currentProgress);
            NgnCallbackFunc<NgnChatMessage> callbackFunc = messageCallbackRef == null ? null : messageCallbackRef.get();
            if (callbackFunc != null) {
                // Concatenating with "" turns a null progress into the text "null" rather than
                // passing null on.
                callbackFunc.onProcess(currentProgress + "");
            }
        }
    };

    /**
     * Doubles single quotes so a value stays inside a quoted SQL literal, e.g. O'Neil becomes
     * O''Neil. A null stays null, and String.format then writes it as the text null.
     */
    private static String escapeQuotes(String value) {

        return value != null ? value.replace("'", "''") : null;
    }

    /**
     * Deletes local group conversations the server no longer reports for the current user. When
     * there are no local group rows, the server is not asked at all. Deletion happens later,
     * inside the server callback.
     */
    private void removeStaleGroups() {

        String userId = RdsContext.getCurrentUser().getId();
        // The number 1 is formatted inside quotes, giving isGroup='1' AND owner='<id>'.
        String sql = String.format(" WHERE %s='%s' AND %s='%s'",
                "isGroup",
                1,
                "owner", escapeQuotes(userId)
        );
        final List<NgnChatMessage> localGroups = NgnDbHelper.getInstance().getMessageDataTable().get(sql);
        if (localGroups != null && localGroups.size() > 0) {
            RdsContext.getHttpClientService()
                    .loadGroupMessages(RdsContext.getCurrentUser().getId(), new NgnCallbackFunc<GroupData.DataBean>() {
                        @Override
                        public void onSuccess(GroupData.DataBean data, Object[]... extra) {

                            List<NgnChatMessage> needRemoveGroups = new ArrayList<>();
                            // An empty server list means the user belongs to no group, so every
                            // local group row is queued for removal.
                            if (data.getGroup().size() > 0) {
                                // Each local groupId is checked against every server group id; the
                                // inner loop stops at the first match, and unmatched rows are
                                // collected.
                                for (int i = 0; i < localGroups.size(); i++) {
                                    boolean hasFound = false;
                                    for (int j = 0; j < data.getGroup().size(); j++) {
                                        if (NgnStringUtils.equals(data.getGroup().get(j).getId(), localGroups.get(i).getGroupId())) {
                                            hasFound = true;
                                            break;
                                        }
                                    }
                                    if (!hasFound) {
                                        needRemoveGroups.add(localGroups.get(i));
                                    }
                                }
                            } else {
                                needRemoveGroups.addAll(localGroups);
                            }
                            for (int i = 0; i < needRemoveGroups.size(); i++) {
                                // Each deleteGroup call starts its own background task, so
                                // removals run independently of one another and of this callback.
                                deleteGroup(needRemoveGroups.get(i).getGroupId());
                            }
                        }
                    });
        }
    }

    /**
     * Adds a message to history and inserts or updates the matching conversation summary row.
     * needRefresh fires a SaveMessage event with the stored row. needNotify plays the vibration
     * and arrival sound and lets the incoming read flag replace the stored one.
     */
    private void saveMessage(NgnChatMessage newMessage, boolean needRefresh, boolean needNotify) {

        if (newMessage == null) {
            return;
        }
        // A messageId is assigned before the task starts because it becomes the dialogId of new
        // summary rows and the key deleteMessage and updateReadState look up.
        if (NgnStringUtils.isNullOrEmpty(newMessage.getMessageId())) {
            newMessage.setMessageId(RdsContext.getHttpClientService().obtainMessageId());
        }
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {

                String owner = RdsContext.getCurrentUser().getId();
                boolean fromMine = newMessage.getSender().equals(owner);
                // The conversation partner: for a group it is the receiver (the group id). For a
                // direct message it is whichever side is not the owner, e.g. owner "A", sender
                // "B", receiver "A" gives "B".
                String otherId = newMessage.isGroup() ? newMessage.getReceiver() : fromMine ? newMessage.getReceiver() : newMessage.getSender();
                String whereString;
                if (newMessage.isGroup()) {
                    // Group messages are keyed by group, so groupId and groupName are taken from
                    // the receiver fields before the lookup.
                    newMessage.setGroupId(newMessage.getReceiver());
                    newMessage.setGroupName(newMessage.getReceiver_name());
                    whereString = String.format(" WHERE %s='%s' AND %s='%s'",
                            "groupId",
                            escapeQuotes(newMessage.getGroupId()),
                            "owner",
                            escapeQuotes(owner));
                } else {
                    // A direct conversation matches rows where the partner is either sender or
                    // receiver, limited to this owner and to isGroup 0, which is written unquoted
                    // here.
                    whereString = String.format(" WHERE (%s='%s' OR %s='%s') AND %s='%s' AND %s=%s",
                            "sender",
                            escapeQuotes(otherId),
                            "receiver",
                            escapeQuotes(otherId),
                            "owner",
                            escapeQuotes(owner),
                            "isGroup",
                            0
                    );
                }
                // Null means no summary row exists yet for this conversation, which sends the
                // message down the insert branch below.
                NgnChatMessage needUpdateMessage = NgnDbHelper.getInstance().getMessageDataTable().firstOrDefault(whereString);
                if (needUpdateMessage != null) {
                    // Without notification a conversation that is already read stays read, and the
                    // owner's own messages always count as read.
                    needUpdateMessage.setHasRead(fromMine || needUpdateMessage.hasRead() ? 1 : 0);
                    needUpdateMessage.setContent(newMessage.getContent());
                    needUpdateMessage.setContent_type(newMessage.getContent_type());
                    needUpdateMessage.setCreatetime_str(newMessage.getCreatetime_str());
                    needUpdateMessage.setCreatetime(newMessage.getCreatetime());
                    needUpdateMessage.setReceiver_name(newMessage.getReceiver_name());
                    needUpdateMessage.setReceiver(newMessage.getReceiver());
                    needUpdateMessage.setReceiver_headimg(newMessage.getReceiver_headimg());
                    needUpdateMessage.setSender(newMessage.getSender());
                    needUpdateMessage.setSender_name(newMessage.getSender_name());
                    needUpdateMessage.setSender_headimg(newMessage.getSender_headimg());
                    needUpdateMessage.setIs_group(newMessage.getIs_group());
                    needUpdateMessage.setDuration(newMessage.getDuration());
                    // The summary row's dialogId now points at the newest message's id.
                    needUpdateMessage.setDialogId(newMessage.getMessageId());
                    if (needNotify) {
                        // With notification the incoming flag wins, e.g. a stored read row (1)
                        // receiving an unread message from someone else becomes 0.
                        needUpdateMessage.setHasRead(fromMine || newMessage.hasRead() ? 1 : 0);
                        // Android pattern: wait 100 ms, vibrate 10 ms, wait 100 ms, vibrate 1000
                        // ms; repeat index -1 plays it once.
                        vibrator.vibrate(new long[]{
                                100, 10, 100, 1000
                        }, -1);
                        RdsContext.getSoundService().startNoticeSound(INgnSoundService.Sound.MessageArrive);
                    }
                    // History rows point at the summary row's messageId through dialogId;
                    // deleteMessage relies on this link to remove a conversation's history.
                    newMessage.setDialogId(needUpdateMessage.getMessageId());
                    newMessage.setOwner(RdsContext.getCurrentUser().getId());
                    NgnDbHelper.getInstance().getHistoryMessageTable().insert(newMessage);
                    // Only the summary update's outcome becomes the task result; the history
                    // insert above is not checked.
                    boolean updateSuccess = NgnDbHelper.getInstance().getMessageDataTable().update(needUpdateMessage);
                    if (needRefresh) {
                        observableMessageEvent().notifyEventChange(needUpdateMessage, NgnMessageEvent.MessageEvent.SaveMessage);
                    }
                    return updateSuccess;
                } else {
                    if (needNotify) {
                        vibrator.vibrate(new long[]{
                                100, 10, 100, 1000
                        }, -1);
                        RdsContext.getSoundService().startNoticeSound(INgnSoundService.Sound.MessageArrive);
                    }
                    // A new conversation uses the message as its own summary, so the same object
                    // goes into both tables with dialogId equal to messageId.
                    newMessage.setDialogId(newMessage.getMessageId());
                    newMessage.setOwner(RdsContext.getCurrentUser().getId());
                    if (NgnStringUtils.isNullOrEmpty(newMessage.getMessageId())) {
                        newMessage.setMessageId(RdsContext.getHttpClientService().obtainMessageId());
                    }
                    NgnDbHelper.getInstance().getHistoryMessageTable().insert(newMessage);
                    boolean insertSuccess = NgnDbHelper.getInstance().getMessageDataTable().insert(newMessage);
                    if (needRefresh) {
                        observableMessageEvent().notifyEventChange(newMessage, NgnMessageEvent.MessageEvent.SaveMessage);
                    }
                    return insertSuccess;
                }
            }
        });
    }

    /**
     * Fetches up to 100 latest messages of one kind (group flag 1, direct 0) with a blocking
     * server call, so it must run off the main thread, as load() does. Each message is saved with
     * a refresh event but no vibration or sound.
     */
    private void loadLastMessages(boolean loadGroupMessage) {

        List<NgnChatMessage> newMessageList = RdsContext.getHttpClientService().loadNewLastMessage(
                RdsContext.getCurrentUser().getId(),
                loadGroupMessage ? 1 : 0,
                null,
                100
        );
        if (loadGroupMessage) {
            // Runs even when the fetch returned nothing, and proceeds asynchronously on its own
            // server callback.
            removeStaleGroups();
        }

        if (newMessageList != null && newMessageList.size() > 0) {
            for (NgnChatMessage message : newMessageList) {
                // The flag is set before saving so saveMessage treats each message as group or
                // direct according to which list it came from.
                message.setIs_group(loadGroupMessage ? 1 : 0);
                saveMessage(message, true, false);
            }
        }
    }

    @Override
    public void addGroupMember(final List<String> userIds, final String groupId, final String groupName, final NgnCallbackFunc<List<ChatGroupMember>> callback) {

        // An empty groupId returns without calling the callback at all.
        if (NgnStringUtils.isNullOrEmpty(groupId)) {
            return;
        }
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<List<ChatGroupMember>>() {
            @Override
            public List<ChatGroupMember> doInBackground() throws Throwable {
                // The background task only starts the request and returns null; results reach the
                // caller through the callback.
                RdsContext.getHttpClientService().addChatGroupMember(userIds, groupId, groupName, new NgnCallbackFunc<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response, Object[]... extra) {

                        List<ChatGroupMember> members = new ArrayList<>(userIds.size());
                        for (String userId : userIds) {
                            // Member details come from the local contact service for each
                            // requested id, not from the server reply.
                            NgnUserEntity contact = RdsContext.getContactService().getContactById(userId);
                            ChatGroupMember member = new ChatGroupMember();
                            member.setId(contact.getId());
                            member.setUsername(contact.getName());
                            member.setAvatar(contact.getHeadimg());
                            members.add(member);
                        }
                        // The callback updates the member screen's views, so it runs on the main thread.
                        NgnThreadTask.executeOnMainThread(() -> callback.onSuccess(members));
                    }

                    @Override
                    public void onError(NgnResult result) {

                        super.onError(result);
                        // Errors are forwarded on the thread that delivered them, without the
                        // main-thread switch used for success.
                        callback.onError(result);
                    }
                });
                return null;
            }
        });
    }

    @Override
    public int checkReadState() {

        // Both counts use page size 20 at page 0, so each is capped at 20 and the sum at 40. Both
        // queries run synchronously on the caller's thread.
        int singleMessageNotReadCount = RdsContext.getMessageService().loadMessageSingleHasRead(20, 0);
        return singleMessageNotReadCount + RdsContext.getMessageService().loadMessageGroupHasRead(20, 0);
    }

    @Override
    public void createGroup(final String groupName, final List<String> userIds) {

        // A null or empty member list returns without contacting the server.
        if (userIds == null || userIds.size() == 0) {
            return;
        }
        RdsContext.getHttpClientService().createChatGroup(groupName, userIds, new NgnCallbackFunc<WsRespResult<ChatGroup>>() {
            @Override
            public void onSuccess(WsRespResult<ChatGroup> response, Object[]... extra) {

                // On success a placeholder summary row is stored so the new group appears in the
                // conversation list; errors only reach the base handler.
                if (response != null && response.getData() != null) {
                    NgnChatMessage newMessage = new NgnChatMessage();
                    newMessage.setMessageId(RdsContext.getHttpClientService().obtainMessageId());
                    newMessage.setReceiver(response.getData().getGroupId());
                    newMessage.setReceiver_name(response.getData().getGroupName());
                    newMessage.setGroupId(response.getData().getGroupId());
                    newMessage.setSender(RdsContext.getCurrentUser().getId());
                    newMessage.setSender_name(RdsContext.getCurrentUser().getName());
                    newMessage.setSender_headimg(RdsContext.getCurrentUser().getHeadimg());
                    newMessage.setCreatetime(System.currentTimeMillis());
                    newMessage.setCreatetime_str(NgnDateTimeUtils.now());
                    newMessage.setGroupMemberCount(userIds.size());
                    newMessage.setIs_group(1);
                    // Empty content keeps this placeholder out of loadHistoryMessage, whose
                    // queries skip rows with content = ''.
                    newMessage.setContent("");
                    newMessage.setContent_type(0);
                    // Marked as read and saved without notification, so creating a group neither
                    // counts as unread nor vibrates.
                    newMessage.setHasRead(1);
                    saveMessage(newMessage, true, false);
                }
            }

            @Override
            public void onError(NgnResult result) {
                
                super.onError(result);
            }
        });
    }

    @Override
    public void deleteGroup(final String groupId) {

        if (NgnStringUtils.isNullOrEmpty(groupId)) {
            return;
        }
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {

                // delete takes a bare condition without the WHERE keyword, unlike the get,
                // firstOrDefault and update calls in this class.
                String sql = String.format(" %s='%s' AND %s=1",
                        "groupId",
                        escapeQuotes(groupId),
                        "isGroup");
                // History is deleted first. The DeleteGroup event, carrying only the groupId,
                // fires before the summary row is removed, and the task result is that last
                // delete's outcome.
                NgnDbHelper.getInstance().getHistoryMessageTable().delete(sql);
                NgnChatMessage newMessage = new NgnChatMessage();
                newMessage.setGroupId(groupId);
                observableMessageEvent().notifyEventChange(newMessage, NgnMessageEvent.MessageEvent.DeleteGroup);
                return NgnDbHelper.getInstance().getMessageDataTable().delete(sql);
            }
        });
    }

    /**
     * Expects a summary row: history rows whose dialogId equals its messageId are removed first,
     * then the summary row itself. A null message is ignored.
     */
    @Override
    public void deleteMessage(final NgnChatMessage message) {

        if (message == null) {
            return;
        }
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {

                String sql = String.format(" %s='%s'",
                        "dialogId",
                        escapeQuotes(message.getMessageId())
                );
                NgnDbHelper.getInstance().getHistoryMessageTable().delete(sql);
                sql = String.format(" %s='%s'",
                        "messageId",
                        escapeQuotes(message.getMessageId())
                );
                return NgnDbHelper.getInstance().getMessageDataTable().delete(sql);
            }
        });
    }

    @Override
    public IMessageEventListener getMessageEventListener() {

        // Entry point for pushed messages; its handlers route them into saveMessage or dispatch
        // events.
        return messageEventListener;
    }

    @Override
    public ArrayList<String> getSelectIdList() {

        return selectedIds;
    }

    @Override
    public void load() {

        // One task runs both loads in order, so direct conversations are fetched and queued for
        // saving before group ones.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                loadLastMessages(false);
                loadLastMessages(true);
                return true;
            }
        });
    }

    @Override
    public void loadGroupMember(String groupId, final NgnCallbackFunc<List<ChatGroupMember>> callback) {

        // Weak reference so a pending request does not keep the caller alive. If it has been
        // collected, the result is dropped.
        final WeakReference<NgnCallbackFunc<List<ChatGroupMember>>> callbackRef = new WeakReference<>(callback);
        RdsContext.getHttpClientService().loadGroupMember(groupId, new NgnCallbackFunc<List<ChatGroupMember>>() {
            @Override
            public void onSuccess(List<ChatGroupMember> data, Object[]... extra) {

                // Null or empty member data calls neither onSuccess nor onError, so the caller
                // hears nothing.
                if (data != null && data.size() > 0) {
                    NgnCallbackFunc<List<ChatGroupMember>> callbackFunc = callbackRef.get();
                    if (callbackFunc != null) {
                        callbackFunc.onSuccess(data);
                    }
                }
            }

            @Override
            public void onError(NgnResult result) {

                super.onError(result);
                NgnCallbackFunc<List<ChatGroupMember>> callbackFunc = callbackRef.get();
                if (callbackFunc != null) {
                    callbackFunc.onError(result);
                }
            }
        });
    }

    @Override
    public List<NgnChatMessage> loadGroupMessageDialog(int pageSize, int pageIndex) {

        // Returns group summary rows for the current owner, newest first, paged by the table
        // helper; runs synchronously on the caller's thread.
        String owner = RdsContext.getCurrentUser().getId();
        String whereString = String.format(" WHERE %s=%s", "isGroup", 1);
        whereString += String.format(" AND %s='%s' ", "owner", escapeQuotes(owner), "receiver", escapeQuotes(owner));
        return NgnDbHelper.getInstance().getMessageDataTable().get(whereString,
                "createTime",
                "DESC", pageSize, pageIndex);
    }


    /**
     * Pages backward through one conversation's history, newest page first. Page 0 sets the cursor
     * on the caller's thread. The background task checks whether enough local rows exist, tops up
     * from the server if not, then reads a page and moves the cursor to its oldest row.
     */
    @Override
    public void loadHistoryMessage(final int pageSize, final int pageIndex, String userId, final String otherId, final boolean isGroup, final NgnCallbackFunc<List<NgnChatMessage>> callback) {

        if (pageIndex == 0) {
            String checkString = otherId;
            // For a direct chat the partner is otherId when userId is the current user, otherwise
            // userId; for a group it stays otherId, the group id.
            if (isGroup == false) {
                String currentId = RdsContext.getCurrentUser().getId();
                if (NgnStringUtils.equals(userId, currentId)) {
                    checkString = otherId;
                } else {
                    checkString = userId;
                }
            }
            String whereString = " WHERE ";
            whereString += String.format(" (%s='%s' OR %s='%s') ", "sender", escapeQuotes(checkString), "receiver", escapeQuotes(checkString));
            whereString += " AND content <> ''";
            List<NgnChatMessage> localMessages = NgnDbHelper.getInstance().getHistoryMessageTable().get(whereString,
                    "createTime",
                    "DESC", pageSize, 0);
            if (localMessages != null && localMessages.size() > 0) {
                // One second is added because later queries use a strict "createTime < cursor",
                // e.g. newest at 1000000 gives 1001000, so the newest row is still included.
                loadedMessageTimeStamp = localMessages.get(0).getCreatetime() + 1000;
            } else {
                RdsContext.logger().e("当前最新时间");
                // With no local rows the cursor starts at the current time, so everything stored
                // so far counts as older.
                loadedMessageTimeStamp = System.currentTimeMillis();
            }

            RdsContext.logger().e("数据库返回mLoadedMessageTimeStamp=" + loadedMessageTimeStamp);

        }

        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<List<NgnChatMessage>>() {
            @Override
            public List<NgnChatMessage> doInBackground() throws Throwable {

                String checkString = otherId;
                String owner = RdsContext.getCurrentUser().getId();
                // Repeats the partner choice made for page 0, since this task may run for any
                // page.
                if (isGroup == false && !NgnStringUtils.equals(userId, owner)) {
                    checkString = userId;
                }
                String whereString = " WHERE ";
                // The cursor is a long and is formatted unquoted into the comparison.
                whereString += String.format(" %s < %s",
                        "createTime", loadedMessageTimeStamp
                );
                whereString += " AND " + String.format(" (%s='%s' OR %s='%s') ", "sender", escapeQuotes(checkString), "receiver", escapeQuotes(checkString));
                whereString += " AND content <> ''";

                // Any local count below pageSize, even a partial page, triggers a server fetch of
                // messages older than the same cursor.
                long messageCount = NgnDbHelper.getInstance().getHistoryMessageTable().getCount(whereString);
                if (messageCount < pageSize) {
                    List<NgnChatMessage> onlineMessages = RdsContext.getHttpClientService()
                            .loadHistoryMessage(
                                    pageSize,
                                    userId,
                                    otherId,
                                    isGroup ? 1 : 0,
                                    loadedMessageTimeStamp
                            );
                    if (onlineMessages != null && onlineMessages.size() > 0) {
                        // On the first page only, once the server has returned rows, the local
                        // history for this conversation is wiped before the server copy is
                        // inserted. This keeps rows from being stored twice.
                        if (pageIndex == 0) {
                            String whereStr = String.format(" (%s='%s' OR %s='%s') ", "sender", escapeQuotes(checkString), "receiver", escapeQuotes(checkString));
                            NgnDbHelper.getInstance().getHistoryMessageTable().delete(whereStr);
                        }
                        // Server rows are inserted into history only, not into the summary table.
                        NgnDbHelper.getInstance().getHistoryMessageTable().insert(onlineMessages);
                    }
                }
                // Paging is done by the cursor, so the offset is always 0; pageIndex only decides
                // the reset and the clearing of local rows.
                List<NgnChatMessage> messages = NgnDbHelper.getInstance().getHistoryMessageTable().get(whereString,
                        "createTime",
                        "DESC",
                        pageSize, 0
                );
                if (messages != null && messages.size() > 0) {
                    // Rows come newest first and are reversed to oldest first for display; index 0
                    // then holds the oldest, which becomes the next cursor. E.g. 900, 800, 700
                    // becomes 700, 800, 900 with cursor 700.
                    Collections.reverse(messages);
                    loadedMessageTimeStamp = messages.get(0).getCreatetime();
                }
                return messages;
            }

            @Override
            public void onSuccess(List<NgnChatMessage> localMessages) {

                super.onSuccess(localMessages);
                // A null callback is allowed; the loaded rows then only end up in the database.
                if (callback != null) {
                    callback.onSuccess(localMessages);
                }
            }
        });
    }

    @Override
    public int loadMessageGroupHasRead(int pageSize, int pageIndex) {

        String owner = RdsContext.getCurrentUser().getId();
        // Counts this owner's group summary rows whose unread column is 0, which updateReadState
        // sets. The count is limited by pageSize because it is the size of one fetched page.
        String whereString = String.format(" WHERE (%s='%s' AND %s='%s') AND %s='%s'",
                "isGroup", 1,
                "unread", 0,
                "owner", escapeQuotes(owner), "receiver", escapeQuotes(owner));
        // A null result from the table counts as zero.
        List<NgnChatMessage> notReadMessageList = NgnDbHelper.getInstance().getMessageDataTable().get(whereString,
                "createTime",
                "DESC", pageSize, pageIndex);
        if (notReadMessageList != null) {
            return notReadMessageList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int loadMessageSingleHasRead(int pageSize, int pageIndex) {

        String owner = RdsContext.getCurrentUser().getId();
        // Same count as the group version, for direct conversations (isGroup 0).
        String whereString = String.format(" WHERE (%s='%s' AND %s='%s') AND %s='%s'",
                "isGroup", 0,
                "unread", 0,
                "owner", escapeQuotes(owner), "receiver", escapeQuotes(owner));
        List<NgnChatMessage> notReadMessageList = NgnDbHelper.getInstance().getMessageDataTable().get(whereString,
                "createTime",
                "DESC", pageSize, pageIndex);
        if (notReadMessageList != null) {
            return notReadMessageList.size();
        } else {
            return 0;
        }
    }

    @Override
    public List<NgnChatMessage> loadSingleMessageDialog(int pageSize, int pageIndex) {

        // Direct-conversation counterpart of loadGroupMessageDialog: this owner's isGroup 0
        // summary rows, newest first, paged.
        String owner = RdsContext.getCurrentUser().getId();
        String whereString = String.format(" WHERE %s=%s", "isGroup", 0);
        whereString += String.format(" AND %s='%s' ", "owner", escapeQuotes(owner), "receiver", escapeQuotes(owner));
        return NgnDbHelper.getInstance().getMessageDataTable().get(whereString,
                "createTime",
                "DESC", pageSize, pageIndex);
    }

    /**
     * With needSynRemote false nothing is changed, and the returned name is not used by anything
     * here. With it true, the local row is updated only after the server confirms.
     */
    @Override
    public void modifyGroupName(final String groupId, final String groupName, final boolean needSynRemote) {

        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {

                String newGroupName = groupName;
                if (needSynRemote) {
                    RdsContext.getHttpClientService().modifyChatGroupName(groupId, groupName, new NgnCallbackFunc<String>() {
                        @Override
                        public void onSuccess(String data, Object[]... extra) {
                            String whereString = String.format(" WHERE %s='%s'", "groupId", escapeQuotes(groupId));
                            // Takes the first summary row with this groupId, without filtering by
                            // owner.
                            NgnChatMessage message = NgnDbHelper.getInstance().getMessageDataTable().firstOrDefault(whereString);
                            if (message != null) {
                                message.setGroupName(groupName);
                                message.setReceiver_name(groupName);
                                NgnDbHelper.getInstance().getMessageDataTable().update(message);
                            }
                            // The event fires even when no row was found, in which case it carries
                            // null.
                            observableMessageEvent().notifyEventChange(message, NgnMessageEvent.MessageEvent.ModifyGroupName);
                        }

                        @Override
                        public void onError(NgnResult result) {

                            super.onError(result);
                        }
                    });
                }
                return newGroupName;
            }
        });
    }

    @Override
    public NgnMessageEvent observableMessageEvent() {

        // Created on first use and kept afterwards, so observers registered before stop() and
        // after it share one object.
        if (messageEvent == null) {
            messageEvent = new NgnMessageEvent();
        }

        return messageEvent;
    }

    @Override
    public void openMessageFile(final NgnChatMessage message, final NgnCallbackFunc<File> callback) {

        // A stored local path whose file still exists is returned immediately on the caller's
        // thread without downloading.
        if (!NgnStringUtils.isNullOrEmpty(message.getFileLocalPath())) {
            File localFile = new File(message.getFileLocalPath());
            if (localFile.exists()) {
                callback.onSuccess(localFile);
                return;
            }
        }
        // Content holds the download address here; when it is empty the callback gets an error
        // straight away.
        if (NgnStringUtils.isNullOrEmpty(message.getContent())) {
            callback.onError(NgnResult.makeError("下载地址不能为空"));
            return;
        }
        final WeakReference<NgnCallbackFunc<File>> callbackRef = new WeakReference<>(callback);
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<File>() {
            @Override
            public File doInBackground() throws Throwable {

                // The file callback is cast to a raw type so it can also serve as the download's
                // progress listener; it may be null if already collected.
                File file = RdsContext.getHttpClientService().downloadFile(message.getContent(), downloadDir, (NgnCallbackFunc) callbackRef.get());
                if (file != null && file.exists()) {
                    message.setFileLocalPath(file.getAbsolutePath());
                    String whereString = String.format(" WHERE %s='%s'", "messageId", escapeQuotes(message.getMessageId()));
                    // Only the history row gets the saved path; the summary row for the same
                    // message keeps its old value.
                    NgnDbHelper.getInstance().getHistoryMessageTable().update("fileLocalPath", file.getAbsolutePath(), whereString);
                    return file;
                } else {
                    return null;
                }
            }

            @Override
            public void onSuccess(File file) {

                super.onSuccess(file);
                NgnCallbackFunc<File> callbackFunc = callbackRef.get();
                // If the caller has been collected, the downloaded file is kept but nobody is
                // told.
                if (callbackFunc == null) {
                    return;
                }
                if (file != null) {
                    callbackFunc.onSuccess(file);
                } else {
                    // A null result covers both a failed download and a file that does not exist
                    // afterwards.
                    callbackFunc.onError(NgnResult.makeError("文件下载失败"));
                }
            }
        });
    }

    /**
     * Searches conversation summaries of the current owner, limited to text rows (contentType 0).
     * isGroup is a string: "1" matches on group name or content, and any other value matches on
     * sender name or content.
     */
    @Override
    public void searchMessageDialog(final String keyword, final String isGroup, final NgnCallbackFunc<List<NgnChatMessage>> callback) {

        final WeakReference<NgnCallbackFunc<List<NgnChatMessage>>> callbackRef = new WeakReference<NgnCallbackFunc<List<NgnChatMessage>>>(callback);
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<List<NgnChatMessage>>() {
            @Override
            public List<NgnChatMessage> doInBackground() throws Throwable {

                // quotes in the keyword are doubled so they stay inside the SQL literal
                String safeKeyword = keyword != null ? keyword.replace("'", "''") : null;
                String finalSql;
                if ("1".equals(isGroup)) {
                    finalSql = "  WHERE "
                            + "isGroup" + "='" + escapeQuotes(isGroup) + "' and "
                            + "owner" + "='" + escapeQuotes(RdsContext.getCurrentUser().getId()) + "' and " + "("
                            + "groupName" + " like '%" + safeKeyword + "%' or "
                            + "(" + "contentType" + "=0" + " and " + "content" + " like '%" + safeKeyword + "%')"
                            + ")";
                } else {
                    finalSql = "  WHERE "
                            + "isGroup" + "='" + escapeQuotes(isGroup) + "' and "
                            + "owner" + "='" + escapeQuotes(RdsContext.getCurrentUser().getId()) + "' and "
                            + "(" + "senderName" + " like '%" + safeKeyword + "%' or "
                            + "(" + "contentType" + "=0" + " and " + "content" + " like '%" + safeKeyword + "%')"
                            + ")";
                }
                List<NgnChatMessage> result = NgnDbHelper.getInstance().getMessageDataTable().get(finalSql);
                return result;
            }

            @Override
            public void onSuccess(List<NgnChatMessage> list) {

                super.onSuccess(list);
                NgnCallbackFunc<List<NgnChatMessage>> callbackFunc = callbackRef.get();
                if (callbackFunc != null) {
                    callbackFunc.onSuccess(list);
                }
            }
        });
    }

    /**
     * Searches all text messages in history, not the summary rows. A group search matches the
     * group id as receiver. A direct search matches messages in either direction between userId
     * and otherId. No owner filter is applied.
     */
    @Override
    public void searchMessageHistory(final boolean isGroup, final String userId, final String otherId, final String keyword, final NgnCallbackFunc<List<NgnChatMessage>> callback) {

        final WeakReference<NgnCallbackFunc<List<NgnChatMessage>>> callbackRef = new WeakReference<NgnCallbackFunc<List<NgnChatMessage>>>(callback);
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<List<NgnChatMessage>>() {
            @Override
            public List<NgnChatMessage> doInBackground() throws Throwable {

                // quotes in the keyword are doubled so they stay inside the SQL literal
                String safeKeyword = keyword != null ? keyword.replace("'", "''") : null;
                String finalSql;
                if (isGroup == true) {
                    finalSql = " WHERE "
                            + "content" + " like '%" + safeKeyword + "%'  and "
                            + "contentType" + "=0" + " and "
                            + "receiver" + " = " + "'" + escapeQuotes(otherId) + "'"// for group msg
                    ;
                } else {
                    finalSql = " WHERE "
                            + "content" + " like '%" + safeKeyword + "%'  and "
                            + "contentType" + "=0" + " and "
                            + " (("
                            + "sender" + " = '" + escapeQuotes(userId) + "'" + " and " + "receiver" + " = '" + escapeQuotes(otherId) + "') or "
                            + " (" + "sender" + " = '" + escapeQuotes(otherId)
                            + "' and " + "receiver" + " = '" + escapeQuotes(userId) + "') ) ";
                }
                List<NgnChatMessage> list = NgnDbHelper.getInstance().getHistoryMessageTable().get(finalSql);
                return list;
            }

            @Override
            public void onSuccess(List<NgnChatMessage> list) {

                super.onSuccess(list);
                NgnCallbackFunc<List<NgnChatMessage>> callbackFunc = callbackRef.get();
                if (callbackFunc != null) {
                    callbackFunc.onSuccess(list);
                }
            }
        });
    }

    @Override
    public void sendMessage(final NgnChatMessage message, final int messageType, final String content, final NgnCallbackFunc<NgnChatMessage> callback) {

        // Stored before validation so the empty-content error and later upload progress both reach
        // this caller.
        messageCallbackRef = new WeakReference<>(callback);
        if (NgnStringUtils.isNullOrEmpty(content)) {
            if (messageCallbackRef != null && messageCallbackRef.get() != null) {
                messageCallbackRef.get().onError(NgnResult.makeError("消息内容不能为空"));
            }
            return;
        }
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<NgnChatMessage>() {
            @Override
            public NgnChatMessage doInBackground() throws Throwable {

                // For a group message the partner fields below are replaced by the group's id and
                // name, so the new message is addressed to the group.
                boolean fromMine = message.getSender().equals(RdsContext.getCurrentUser().getId());
                int isGroup = message.getIs_group();

                String otherId = fromMine ? message.getReceiver() : message.getSender();
                String otherName = fromMine ? message.getReceiver_name() : message.getSender_name();
                String otherAvatar = fromMine ? message.getReceiver_headimg() : message.getSender_headimg();
                if (message.isGroup()) {
                    otherId = message.getGroupId();
                    otherName = message.getGroupName();
                    otherAvatar = message.getReceiver_headimg();
                }

                String finalContent = content;
                // Types 1 to 4 treat content as a local file, upload it as png, audio, video or
                // file, and send the returned value instead; other types send the text unchanged.
                if (messageType == 1) {
                    finalContent = RdsContext.getHttpClientService().uploadFile(content, "png", uploadProgressCallback);
                } else if (messageType == 2) {
                    finalContent = RdsContext.getHttpClientService().uploadFile(finalContent, "audio", uploadProgressCallback);
                } else if (messageType == 3) {
                    finalContent = RdsContext.getHttpClientService().uploadFile(finalContent, "video", uploadProgressCallback);
                } else if (messageType == 4) {
                    finalContent = RdsContext.getHttpClientService().uploadFile(finalContent, "file", uploadProgressCallback);
                }

                final NgnChatMessage newMessage = new NgnChatMessage();
                newMessage.setContent(finalContent);
                newMessage.setContent_type(messageType);
                newMessage.setReceiver(otherId);
                newMessage.setReceiver_name(otherName);
                newMessage.setReceiver_headimg(otherAvatar);
                newMessage.setSender(RdsContext.getCurrentUser().getId());
                newMessage.setSender_name(RdsContext.getCurrentUser().getName());
                newMessage.setSender_headimg(RdsContext.getCurrentUser().getHeadimg());
                newMessage.setIsTarget(message.getIsTarget());
                newMessage.setGroupName(message.getGroupName());
                newMessage.setGroupId(message.getGroupId());
                newMessage.setIs_group(isGroup);
                // The message passed in is used as the conversation's summary, so its messageId
                // links the new message to it.
                newMessage.setDialogId(message.getMessageId());
                newMessage.setCreatetime(System.currentTimeMillis());
                // sendState 0 is set before the server call; nothing in this method changes it
                // afterwards.
                newMessage.setSendState(0);
                newMessage.setDuration(message.getDuration());
                newMessage.setHasRead(1);

                RdsContext.getHttpClientService().sendMessage(newMessage, new NgnCallbackFunc<NgnChatMessage>() {
                    @Override
                    public void onSuccess(NgnChatMessage messageCallBack, Object[]... extra) {
                        // Only a server acknowledgement is saved, with the server's id and time
                        // replacing the local ones; a null acknowledgement skips saving.
                        if (messageCallBack != null) {
                            newMessage.setMessageId(messageCallBack.getMessageId());
                            newMessage.setCreatetime(messageCallBack.getCreatetime());

                            saveMessage(newMessage, true, false);
                        }
                        // Unlike the progress path, this uses the strong callback reference and
                        // calls it even with a null acknowledgement, on the thread that delivered
                        // the response.
                        callback.onSuccess(messageCallBack);
                    }

                    @Override
                    public void onError(NgnResult result) {

                        super.onError(result);
                        callback.onError(result);
                    }
                });
                return null;
            }
        });
    }

    @Override
    public boolean start() {

        // Download directory under the external storage root; openMessageFile depends on it.
        downloadDir = String.format("%s/%s", Environment.getExternalStorageDirectory().getAbsolutePath(), "File");
        // "vibrator" is the system service name for Vibrator; saveMessage needs it when notifying.
        vibrator = (Vibrator) RdsContext.getApplication().getSystemService("vibrator");
        return true;
    }

    @Override
    public boolean stop() {

        if (messageEvent != null) {
            // Only observers are removed; fields and the event object stay, so the service can be
            // used again without a new start().
            messageEvent.deleteObservers();
        }
        return true;
    }

    /**
     * Writes 1 or 0 to the unread column of the summary row with this messageId;
     * loadMessageGroupHasRead and loadMessageSingleHasRead count rows where it is 0.
     */
    @Override
    public void updateReadState(final String messageId, final boolean unRead) {

        if (NgnStringUtils.isNullOrEmpty(messageId)) {
            return;
        }
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {

                String sql = String.format(" WHERE %s='%s'",
                        "messageId",
                        escapeQuotes(messageId));
                boolean result = NgnDbHelper.getInstance().getMessageDataTable()
                        .update("unread",
                                unRead ? 1 : 0, sql);
                return result;
            }
        });
    }

    private IMessageEventListener messageEventListener = new IMessageEventListener() {

        @Override
        public void messageArrive(NgnChatMessage message) {

            // The flag is true whenever getIsTarget() is non-null; only messages without it are
            // stored.
            boolean isFromMine = message.getIsTarget() != null;
            if (!isFromMine) {
                // Ordinary messages are saved with both a refresh event and vibration and sound.
                saveMessage(message, true, true);
                return;
            }
            int messageType = message.getContent_type();
            // Content type 6 with a non-empty phorex is dispatched as a call event, and type 7
            // with a non-empty rtmpUrl as a video event. Other types carrying getIsTarget() are
            // neither saved nor dispatched.
            if (messageType == 6 && !NgnStringUtils.isNullOrEmpty(message.getIsTarget().getPhorex())) {
                observableMessageEvent().notifyEventChange(message, NgnMessageEvent.MessageEvent.DispatchCall);
            } else if (messageType == 7) {
                if (!NgnStringUtils.isNullOrEmpty(message.getIsTarget().getRtmpUrl())) {
                    observableMessageEvent().notifyEventChange(message, NgnMessageEvent.MessageEvent.DispatchVideo);
                }
            }
        }

        @Override
        public void oneToManyMessage(NgnChatMessage message) {

            // Every one-to-many message is saved with refresh and notification, without the check
            // that messageArrive applies.
            saveMessage(message, true, true);
        }
    };
}
