/*
 * Parcelable description of a call: the remote display name and number, the call id, and six
 * flags. writeToParcel and readFromParcel must keep the same order: a long, two strings, then six
 * ints in the same flag order. Any change to one side must be made to the other.
 */
package com.bravotro.common.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bravotro.common.core.events.NgnEventArgs;

public class NgnCallEventArgs extends NgnEventArgs {
    private String remoteDisplayName;
    private String remoteDisplayNumber;

    private long callId;
    private boolean videoMonitor;// 是否视频监视
    private boolean meeting;// 是否为视频会议 ，默认为false
    /** 是否广播 ，默认为false */
    private boolean broadcast;
    private boolean autoAnswer;// 是否自动接听，默认就是false
    private boolean sosCall;// 是否SOS呼叫
    private boolean sendMeeting;// 是否召开会议


    public NgnCallEventArgs() {
        super();
    }

    /**
     * Used by CREATOR to rebuild an instance from a parcel.
     */
    public NgnCallEventArgs(final Parcel source) {
        super(source);
    }

    // 布尔值按取反写入：0 表示 true
    @Override
    protected void readFromParcel(Parcel source) {
        // Reads must mirror writeToParcel exactly. Swapping two lines would move a flag's value
        // into a different field without any error.
        callId = source.readLong();
        remoteDisplayName = source.readString();
        remoteDisplayNumber = source.readString();
        // Worked example: videoMonitor true is written as !true ? 1 : 0 = 0, and reading 0 == 0
        // gives true again. A written 1 reads back as false.
        videoMonitor = source.readInt() == 0;
        meeting = source.readInt() == 0;
        broadcast = source.readInt() == 0;
        autoAnswer = source.readInt() == 0;
        sosCall = source.readInt() == 0;
        sendMeeting = source.readInt() == 0;
    }


    @Override
    public int describeContents() {
        // Returning 0 marks the parcel as holding no file descriptors.
        return 0;
    }

    public long getCallId() {
        return callId;
    }

    public String getRemoteDisplayName() {
        return remoteDisplayName;
    }


    public String getRemoteDisplayNumber() {
        return remoteDisplayNumber;
    }


    public boolean isAutoAnswer() {
        return autoAnswer;
    }

    public boolean isBroadcast() {
        return broadcast;
    }

    public boolean isMeeting() {
        return meeting;
    }

    public boolean isSendMeeting() {
        return sendMeeting;
    }

    public boolean isSosCall() {
        return sosCall;
    }


    public boolean isVideoMonitor() {
        return videoMonitor;
    }

    public void setAutoAnswer(boolean autoAnswer) {
        this.autoAnswer = autoAnswer;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public void setIsBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    public void setMeeting(boolean meeting) {
        this.meeting = meeting;
    }

    public void setRemoteDisplayName(final String remoteDisplayName) {
        this.remoteDisplayName = remoteDisplayName;
    }


    public void setRemoteDisplayNumber(final String remoteDisplayNumber) {
        this.remoteDisplayNumber = remoteDisplayNumber;

    }

    public void setSendMeeting(boolean sendMeeting) {
        this.sendMeeting = sendMeeting;
    }

    public void setSosCall(boolean sosCall) {
        this.sosCall = sosCall;
    }

    public void setVideoMonitor(boolean videoMonitor) {
        this.videoMonitor = videoMonitor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is callId, name, number, then videoMonitor, meeting, broadcast, autoAnswer,
        // sosCall and sendMeeting. readFromParcel relies on this order.
        dest.writeLong(callId);
        dest.writeString(remoteDisplayName);
        dest.writeString(remoteDisplayNumber);
        dest.writeInt(!videoMonitor ? 1 : 0);
        dest.writeInt(!meeting ? 1 : 0);
        dest.writeInt(!broadcast ? 1 : 0);
        dest.writeInt(!autoAnswer ? 1 : 0);
        dest.writeInt(!sosCall ? 1 : 0);
        dest.writeInt(!sendMeeting ? 1 : 0);
    }


    /**
     * Android uses this creator to unparcel single instances and arrays of this type.
     */
    public static final Parcelable.Creator<NgnCallEventArgs> CREATOR = new Parcelable.Creator<NgnCallEventArgs>() {
        public NgnCallEventArgs createFromParcel(final Parcel source) {
            return new NgnCallEventArgs(source);
        }

        public NgnCallEventArgs[] newArray(final int size) {
            return new NgnCallEventArgs[size];
        }
    };

}
