/*
 * A serializable chat message record that carries ids, text, timestamps, sender and receiver names
 * and avatars, group data and an IsTargetBean holding stream addresses. Several values are stored
 * in two fields, one in camelCase and one with underscores, or as a plain and an Id form. Most
 * paired setters write both fields, and some getters read a preferred field and fall back to the
 * other. Equality and hashing look only at messageId, so two objects with the same id count as the
 * same message.
 */
package com.bravotro.common.core.model;

import com.bravotro.common.core.utils.NgnStringUtils;

import java.io.Serializable;

public class NgnChatMessage implements Serializable {
    /**
     * Fixed so that serialized messages stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = -7921261428052052237L;

    /**
     * 文本
     */
    public static final int UPLOAD_TYPE_TEXT = 0;

    /**
     * 图片
     */
    public static final int UPLOAD_TYPE_PICTURE = 1;

    /**
     * 语音
     */
    public static final int UPLOAD_TYPE_AUDIO = 2;

    /**
     * 视频
     */
    public static final int UPLOAD_TYPE_VIDEO = 3;

    /**
     * 文件
     */
    public static final int UPLOAD_TYPE_FILE = 4;

    /**
     * 位置
     */
    public static final int UPLOAD_TYPE_LOCATION = 5;

    /**
     * 呼叫
     */
    public static final int MSG_TYPE_CALL = 6;

    /**
     * 视频播放
     */
    public static final int MSG_TYPE_VIDEO = 7;

    /**
     * Nested bean that is set and read only through its own accessors here.
     */
    private IsTargetBean isTarget;
    private String messageId;
    private String content;//文本消息#文本消息内容
    /**
     * createtime and time hold the same value after setCreatetime; getCreatetime prefers time when
     * it is positive.
     */
    private long createtime;
    private long time;
    private String createtime_str;//消息时间
    private String owner;//消息的拥有者的id

    /**
     * 接收者id
     */
    private String receiver;

    /**
     * 接收人id，设置时同时更新receiver，读取receiver时优先使用
     */
    private String receiverId;

    /**
     * 发送者id
     */
    private String sender;

    /**
     * 发送人id，设置时同时更新sender，读取sender时优先使用
     */
    private String senderId;

    /**
     * 是否是群聊消息, 1 为群聊
     */
    private int is_group;

    /**
     * 群成员数量
     */
    private int groupMemberCount = 0;

    /**
     * 是否已读的标记
     */
    private int hasRead = 0;

    /**
     * 消息的发送状态
     */
    private int sendState = 0;

    /**
     * 消息类型
     * <p>
     * 类型判断
     * 判断0-7
     * 0:文本，1:图片,2:语音，3:视频,4:文件，5:位置，6:呼叫，7:视频播放,
     */
    private int content_type;

    /**
     * 内容类型，与content_type同步
     */
    private int contentType;

    /**
     * 扩展字段
     */
    private String groupId;       //群聊id
    private String senderName;
    private String senderHeadImg;
    private String receiverName;
    private String sender_name;
    private String sender_headimg;
    private String receiver_name;
    private String receiver_headimg;

    private String fileLocalPath;      //下载的file 本地存储路径

    private int duration;    //录音文件时长

    private boolean isSelect;    //聊天内容多选的是否被选中的标记

    private String dialogId;    //dialog id

    private String placeHolderImg;//占位图

    public IsTargetBean getIsTarget() {
        return isTarget;
    }

    public void setIsTarget(IsTargetBean isTarget) {
        this.isTarget = isTarget;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Example: time is 0 and createtime is 9, so 9 is returned; if time is 5, then 5 wins whatever
     * createtime holds.
     */
    public long getCreatetime() {
        if (time > 0) {
            return time;
        } else {
            return createtime;
        }
    }

    /**
     * Writes both fields so getCreatetime gives the same value whichever field it ends up reading.
     */
    public void setCreatetime(long createtime) {
        this.time = createtime;
        this.createtime = createtime;
    }

    public String getCreatetime_str() {
        return createtime_str;
    }

    public void setCreatetime_str(String createtime_str) {
        this.createtime_str = createtime_str;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Prefers receiverId when it is non-null and non-empty. setReceiver does not clear receiverId,
     * so after setReceiverId("a") and then setReceiver("b") this still returns "a".
     */
    public String getReceiver() {
        if (!NgnStringUtils.isNullOrEmpty(receiverId)) {
            return receiverId;
        }
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    /**
     * Keeps receiver in step so code reading the plain field sees the same id.
     */
    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
        this.receiver = receiverId;
    }

    /**
     * Only the value 1 means a group chat; 0 and every other value read as one-to-one.
     */
    public boolean isGroup() {
        return is_group == 1;
    }

    public int getIs_group() {
        return is_group;
    }

    public void setIs_group(int is_group) {
        this.is_group = is_group;
    }

    public int getGroupMemberCount() {
        return groupMemberCount;
    }

    public void setGroupMemberCount(int groupMemberCount) {
        this.groupMemberCount = groupMemberCount;
    }

    /**
     * True only when the flag equals 1; other values such as 2 read as unread.
     */
    public boolean hasRead() {
        return hasRead == 1;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    /**
     * 优先返回senderId，为空时返回sender
     *
     * @return 消息发送者id
     */
    public String getSender() {
        // Unlike getSenderHeadImg, the fallback also happens when senderId is empty, not only when
        // it is null.
        if (!NgnStringUtils.isNullOrEmpty(senderId)) {
            return senderId;
        }
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * Writing both fields makes getSender return this id even if setSender is called later,
     * because senderId keeps priority.
     */
    public void setSenderId(String senderId) {
        this.senderId = senderId;
        this.sender = senderId;
    }

    public int getContent_type() {
        return content_type;
    }

    /**
     * Also sets contentType so both type fields agree; getContent_type is the only reader of the
     * type.
     */
    public void setContent_type(int content_type) {
        this.content_type = content_type;
        this.contentType = content_type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Mirrored into sender_name, which getSender_name reads; senderName has no getter of its own.
     */
    public void setSenderName(String senderName) {
        this.senderName = senderName;
        this.sender_name = senderName;
    }

    /**
     * Falls back only when senderHeadImg is null; an empty string is returned as it is.
     */
    public String getSenderHeadImg() {
        if (senderHeadImg == null) {
            return sender_headimg;
        }
        return senderHeadImg;
    }

    public void setSenderHeadImg(String senderHeadImg) {
        this.senderHeadImg = senderHeadImg;
        this.sender_headimg = senderHeadImg;
    }

    /**
     * Mirrored into receiver_name, which getReceiver_name returns.
     */
    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
        this.receiver_name = receiverName;
    }

    public String getSender_name() {
        return sender_name;
    }

    /**
     * Writes both name fields, so calling either name setter last decides the value read back.
     */
    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
        this.senderName = sender_name;
    }

    /**
     * Mirror image of getSenderHeadImg: prefers sender_headimg and falls back to senderHeadImg
     * when it is null.
     */
    public String getSender_headimg() {
        if (sender_headimg == null) {
            return senderHeadImg;
        }
        return sender_headimg;
    }

    public void setSender_headimg(String sender_headimg) {
        this.sender_headimg = sender_headimg;
        this.senderHeadImg = sender_headimg;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
        this.receiverName = receiver_name;
    }

    public String getReceiver_headimg() {
        return receiver_headimg;
    }

    /**
     * Unlike the other avatar setter, this one writes a single field and has no camelCase partner.
     */
    public void setReceiver_headimg(String receiver_headimg) {
        this.receiver_headimg = receiver_headimg;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    private String groupName;                //群组名称
    /**
     * Holds either a user id or a group id, as its own comment says; it is separate from
     * messageId, which drives equality.
     */
    private String id;                         //用户id或者群id
    private String groupAvatar;  // 群头像

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Multi-select flag used only on the client side; it is not part of equality.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    /**
     * Same effect as setContent_type: both type fields receive the value.
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;
        this.content_type = contentType;
    }

    public String getPlaceHolderImg() {
        return placeHolderImg;
    }

    public void setPlaceHolderImg(String placeHolderImg) {
        this.placeHolderImg = placeHolderImg;
    }

    /**
     * Serializable holder for an id, a serial, a name, a phorex value and RTMP and WebRTC URLs,
     * with no logic beyond accessors.
     */
    public static class IsTargetBean implements Serializable {

        private String id;

        private String serial;

        private String name;

        private String phorex;

        private String rtmpUrl;
        private String webRtcUrl;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhorex() {
            return phorex;
        }

        public void setPhorex(String phorex) {
            this.phorex = phorex;
        }

        public String getRtmpUrl() {
            return rtmpUrl;
        }

        public void setRtmpUrl(String rtmpUrl) {
            this.rtmpUrl = rtmpUrl;
        }

        public String getWebRtcUrl() {
            return webRtcUrl;
        }

        public void setWebRtcUrl(String webRtcUrl) {
            this.webRtcUrl = webRtcUrl;
        }
    }

    /**
     * Two messages are equal when both have exactly this class and the same messageId; content,
     * times and every other field are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        NgnChatMessage eqObj = (NgnChatMessage) obj;
        return messageId.equals(eqObj.getMessageId());
    }

    @Override
    public int hashCode() {
        // Agrees with equals, and a null messageId hashes to 0.
        return messageId == null ? 0 : messageId.hashCode();
    }
}
