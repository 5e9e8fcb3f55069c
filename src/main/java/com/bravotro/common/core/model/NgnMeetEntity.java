/*
 * Holds the state of one meeting: its number, name, identifiers, timing values, flags and member
 * collections. Most fields are plain storage. status, isMuteAll and temp are volatile, so a write
 * on one thread is seen by the next read on another without locking; the other fields have no such
 * guarantee. The two member lists are CopyOnWriteArrayLists, which can be iterated while another
 * thread changes them. Getters return the stored collection instances, so changes made through
 * them alter this entity directly.
 */
package com.bravotro.common.core.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class NgnMeetEntity implements Serializable {
    private String meetMebers;//会议创建成员
    private String meetname;//会议名称
    private String meetnum;//会议号码
    private CopyOnWriteArrayList<NgnUserEntity> members;//会议成员
    /**
     * membersCopy is a separate reference from members. The setters store whatever list is passed,
     * so passing the same list to both makes them share one list.
     */
    private CopyOnWriteArrayList<NgnUserEntity> membersCopy;
    private String uuid;//会议唯一id
    private String url;
    private int type;//会议开启类型

    /**
     * 会议当前状态
     */
    private volatile int status;
    private boolean autocall;//自动拨号
    private int max_members;
    /**
     * starttime, endtime and lastactivetime are ints, unlike the String times in
     * NgnMeetHistoryData, so converting between the two forms is left to the caller.
     */
    private int starttime;
    private int endtime;
    private int lastactivetime;//最后一次激活时间
    private String openUserPhone;//打开会议的用户手机
    /**
     * This is a plain HashSet, not a concurrent collection like members.
     */
    private HashSet<String> onlineMember;//当前会在线成员
    private volatile boolean isMuteAll = false;//禁麦
    private volatile boolean temp;//临时会议
    private boolean video;//视频会议
    private boolean lastActiveIsVideo;//最后一次激活是视频


    public int getEndtime() {
        return endtime;
    }

    public boolean getLastActiveIsVideo() {
        return lastActiveIsVideo;
    }

    public int getLastactivetime() {
        return lastactivetime;
    }

    public int getMax_members() {
        return max_members;
    }

    public String getMeetMebers() {
        return meetMebers;
    }

    public String getMeetname() {
        return meetname;
    }

    public String getMeetnum() {
        return meetnum;
    }

    /**
     * Returns the stored list itself, which is null if setMembers was never called.
     */
    public CopyOnWriteArrayList<NgnUserEntity> getMembers() {
        return members;
    }

    public CopyOnWriteArrayList<NgnUserEntity> getMembersCopy() {
        return membersCopy;
    }

    /**
     * Creates an empty set on first use and keeps it, so this never returns null. After
     * setOnlineMember(null), the next call starts again from a new empty set. The returned set is
     * live, so adding to it changes this entity.
     */
    public HashSet<String> getOnlineMember() {
        if (onlineMember == null) {
            onlineMember = new HashSet<>();
        }
        return onlineMember;
    }

    public String getOpenUserPhone() {
        return openUserPhone;
    }

    public int getStarttime() {
        return starttime;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isAutocall() {
        return autocall;
    }

    public boolean isMuteAll() {
        return isMuteAll;
    }

    public boolean isTemp() {
        return temp;
    }

    public boolean isVideo() {
        return video;
    }

    public void setAutocall(boolean autocall) {
        this.autocall = autocall;
    }

    public void setEndtime(int endtime) {
        this.endtime = endtime;
    }

    public void setLastActiveIsVideo(boolean lastActiveIsVideo) {
        this.lastActiveIsVideo = lastActiveIsVideo;
    }

    public void setLastactivetime(int lastactivetime) {
        this.lastactivetime = lastactivetime;
    }

    public void setMax_members(int max_members) {
        this.max_members = max_members;
    }

    public void setMeetMebers(String meetMebers) {
        this.meetMebers = meetMebers;
    }

    public void setMeetname(String meetname) {
        this.meetname = meetname;
    }

    public void setMeetnum(String meetnum) {
        this.meetnum = meetnum;
    }

    public void setMembers(CopyOnWriteArrayList<NgnUserEntity> members) {
        this.members = members;
    }

    public void setMembersCopy(CopyOnWriteArrayList<NgnUserEntity> membersCopy) {
        this.membersCopy = membersCopy;
    }

    /**
     * Writes the volatile isMuteAll flag that isMuteAll() reads.
     */
    public void setMuteAll(boolean muteAll) {
        isMuteAll = muteAll;
    }

    public void setOnlineMember(HashSet<String> onlineMember) {
        this.onlineMember = onlineMember;
    }

    public void setOpenUserPhone(String openUserPhone) {
        this.openUserPhone = openUserPhone;
    }

    public void setStarttime(int starttime) {
        this.starttime = starttime;
    }

    /**
     * status is volatile, so a value set here is visible to getStatus on any thread. No range is
     * checked on the int.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
