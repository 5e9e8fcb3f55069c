package com.bravotro.common.core.model;

import com.bravotro.common.core.utils.NgnUriUtils;

/**
 * One row of the call history: a call, a channel entered, a meeting, a monitor call or a message.
 * Each subclass fixes its event type.
 */
public abstract class NgnHistoryEvent {

    public enum EventType {
        Audio(0), Video(1), Channel(2), MeetingAudio(3), MeetingVideo(4), Monitor(5), Msrp(6);

        private final int value;

        EventType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum StatusType {
        Outgoing(0), Incoming(1), Missed(2), Failed(3), Reject(4);

        private final int value;

        StatusType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** What last happened to the event, for the observers of the history service. */
    public enum Action {
        Add, Delete, Update
    }

    private final EventType eventType;
    private StatusType status = StatusType.Outgoing;
    private Action action;
    private long startTime;
    private long endTime;
    private String displayName;
    private String mDisplayAccount;
    private String remoteParty;
    private String messageId;
    private int read;
    private int type;

    protected NgnHistoryEvent(EventType eventType, String remoteParty) {
        this.eventType = eventType;
        this.remoteParty = remoteParty;
        this.displayName = remoteParty;
        this.startTime = System.currentTimeMillis();
        this.endTime = this.startTime;
    }

    public EventType getEventType() {
        return eventType;
    }

    public StatusType getStatus() {
        return status;
    }

    public void setStatus(StatusType status) {
        this.status = status;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getmDisplayAccount() {
        return mDisplayAccount;
    }

    public void setmDisplayAccount(String mDisplayAccount) {
        this.mDisplayAccount = mDisplayAccount;
    }

    /**
     * The number of the remote party (the user part of its URI), or null.
     */
    public String getmDisplayPhonex() {
        return NgnUriUtils.getValidPhoneNumber(remoteParty);
    }

    public String getRemoteParty() {
        return remoteParty;
    }

    public void setRemoteParty(String remoteParty) {
        this.remoteParty = remoteParty;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static class AvCallEvent extends NgnHistoryEvent {
        public AvCallEvent(boolean video, String remoteParty) {
            super(video ? EventType.Video : EventType.Audio, remoteParty);
        }
    }

    public static class EnterChannelEvent extends NgnHistoryEvent {
        public EnterChannelEvent(String remoteParty) {
            super(EventType.Channel, remoteParty);
        }
    }

    public static class AudioMeetingEvent extends NgnHistoryEvent {
        public AudioMeetingEvent(String remoteParty) {
            super(EventType.MeetingAudio, remoteParty);
        }
    }

    public static class VideoMeetingEvent extends NgnHistoryEvent {
        public VideoMeetingEvent(String remoteParty) {
            super(EventType.MeetingVideo, remoteParty);
        }
    }

    public static class MonitorCallEvent extends NgnHistoryEvent {
        public MonitorCallEvent(String remoteParty) {
            super(EventType.Monitor, remoteParty);
        }
    }

    public static class MsrpEvent extends NgnHistoryEvent {
        public MsrpEvent(String remoteParty) {
            super(EventType.Msrp, remoteParty);
        }
    }
}
