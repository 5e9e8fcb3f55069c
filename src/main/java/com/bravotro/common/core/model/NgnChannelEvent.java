/*
 * Observable record of one channel change. It holds the event type, the channel, the lists of
 * added and deleted users, and a single user. Callers fill an instance through the setters and
 * pass it to notifyEventChange, which hands that argument to this object's observers.
 * isCurrentChannel and isMe compare the stored data with the current channel and current user that
 * RdsContext provides.
 */
package com.bravotro.common.core.model;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.utils.NgnObservableObject;
import com.bravotro.common.core.utils.NgnStringUtils;

import java.util.List;

/**
 * 通道相关的被观察对象
 */
public class NgnChannelEvent extends NgnObservableObject {

    public enum ChannelEventType {
        ChannelDelete, ChannelAddUser, ChannelDeleteUser, ChannelCreate, ChannelIn, ChannelOut, ChannelHangUp,
        ChannelGet, ChannelRelease,
        None,
        ChannelSelect
    }

    private ChannelEventType eventType;
    /** 通道信息 */
    private NgnChannelInfo channelInfo;
    /** 通道内新增的用户信息 */
    private List<NgnUserEntity> addUserInfo;
    /** 通道内删除的用户信息 */
    private List<NgnUserEntity> deteleUserInfo;
    /** 某个用户的信息 */
    private NgnUserEntity userInfo;

    public NgnChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public List<NgnUserEntity> getDeteleUserInfo() {
        return deteleUserInfo;
    }

    public ChannelEventType getEventType() {
        return eventType;
    }

    public NgnUserEntity getUserInfo() {
        return userInfo;
    }

    public List<NgnUserEntity> getmAddUserInfo() {
        return addUserInfo;
    }

    /**
     * Returns false if there is no current channel or no channelInfo. Otherwise it compares the
     * two channel ids with NgnStringUtils.equals.
     */
    public boolean isCurrentChannel() {
        if (RdsContext.getChannelService().getCurrentChannel() == null)
            return false;
        if (channelInfo == null) {
            return false;
        }
        return NgnStringUtils.equals(channelInfo.getChannel_id(), RdsContext.getChannelService().getCurrentChannel().getChannel_id());
    }

    /**
     * Returns false if either the stored user or the current user is missing. Otherwise it
     * compares their account strings.
     */
    public boolean isMe() {

        if (getUserInfo() == null || RdsContext.getCurrentUser() == null)
            return false;
        return NgnStringUtils.equals(getUserInfo().getAccount(), RdsContext.getCurrentUser().getAccount());

    }

    /**
     * Observers receive the argument, not this object. The receiver only serves as the source that
     * observers are attached to.
     */
    public void notifyEventChange(NgnChannelEvent channelEvent) {

        super.setChangedAndNotifyObservers(channelEvent);

    }

    public void setChannelInfo(NgnChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public void setDeteleUserInfo(List<NgnUserEntity> deteleUserInfo) {
        this.deteleUserInfo = deteleUserInfo;
    }


    public void setEventType(ChannelEventType eventType) {
        this.eventType = eventType;
    }

    public void setUserInfo(NgnUserEntity userInfo) {
        this.userInfo = userInfo;
    }

    public void setmAddUserInfo(List<NgnUserEntity> mAddUserInfo) {
        this.addUserInfo = mAddUserInfo;
    }
}
