/*
 * Serializable channel record holding id, name, type, creator, times, password flag and value,
 * member counts, head image, group type, holder and member list. equals and hashCode use only
 * channel_id. Two records with the same id therefore count as the same channel, which
 * NgnChannelList's contains and indexOf depend on.
 */
package com.bravotro.common.core.model;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NgnChannelInfo implements Serializable {

    /**
     * Fixed so that serialized instances keep matching the class. Changing it makes previously
     * serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 6033221904294064861L;
    private String channel_id;
    /** 群名称  */
    private String channel_name;
    /** 类型  */
    private String channel_type;
    /** 创建人  */
    private String channel_creater;
    /** 创建时间  */
    private String channel_createtime;

    /** 最后修改时间  */
    private String channel_updatetime;
    /** 是否有密码  */
    private boolean has_pw;
    /** 是否进入  */
    private boolean is_in;
    /** 群密码  */
    public String channel_pw;
    /** 用户号码  */
    private String account;
    /** 组成员数量  */
    public int in_user_num;
    /** 全部成员数  */
    public int all_user_num;
    /** 头像文件id  */
    public String channel_head_img;

    /**
     * 群组类型
     */
    public int groupType = 0;

    public boolean isChecked;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass() is compared rather than instanceof, so an instance of a subclass is never
        // equal to a plain NgnChannelInfo.
        if (o == null || getClass() != o.getClass())
            return false;

        NgnChannelInfo that = (NgnChannelInfo) o;

        // Calls equals on this object's channel_id, so a record whose id is null throws
        // NullPointerException when compared with another NgnChannelInfo.
        return channel_id.equals(that.getChannel_id());
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashCode consistent with equals when ids match.
        return channel_id != null ? channel_id.hashCode() : 0;
    }

    public String getAccount() {
        return account;
    }

    public int getAll_user_num() {
        return all_user_num;
    }

    public String getChannel_creater() {
        return channel_creater;
    }

    public String getChannel_createtime() {
        return channel_createtime;
    }

    public String getChannel_head_img() {
        return channel_head_img;
    }

    /** 当前通道持有者 */
    private NgnUserEntity channel_holder;

    public NgnUserEntity getChannel_holder() {
        return channel_holder;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getChannel_pw() {
        return channel_pw;
    }

    public String getChannel_type() {
        return channel_type;
    }

    public String getChannel_updatetime() {
        return channel_updatetime;
    }

    public List<NgnUserEntity> getChannle_in() {
        return channle_in;
    }

    /**
     * 获取群组类型
     */
    public int getGroupType() {
        return groupType;
    }

    public int getIn_user_num() {
        return in_user_num;
    }

    /**
     * Starts as an empty CopyOnWriteArrayList, so iterating it while another thread changes it
     * does not throw. setChannle_in replaces it with whatever list is passed in, which may be null
     * or of another type.
     */
    private List<NgnUserEntity> channle_in = new CopyOnWriteArrayList<>();

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isHas_pw() {
        return has_pw;
    }

    public boolean isIs_in() {
        return is_in;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAll_user_num(int all_user_num) {
        this.all_user_num = all_user_num;
    }

    public void setChannel_creater(String channel_creater) {
        this.channel_creater = channel_creater;
    }

    public void setChannel_createtime(String channel_createtime) {
        this.channel_createtime = channel_createtime;
    }

    public void setChannel_head_img(String channel_head_img) {
        this.channel_head_img = channel_head_img;
    }

    public void setChannel_holder(NgnUserEntity channel_holder) {
        this.channel_holder = channel_holder;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setChannel_pw(String channel_pw) {
        this.channel_pw = channel_pw;
    }

    public void setChannel_type(String channel_type) {
        this.channel_type = channel_type;
    }

    public void setChannel_updatetime(String channel_updatetime) {
        this.channel_updatetime = channel_updatetime;
    }

    /**
     * Stores the caller's list as is, so later changes the caller makes to that list show up here.
     */
    public void setChannle_in(List<NgnUserEntity> channle_in) {
        this.channle_in = channle_in;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * 设置群组类型
     */
    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setHas_pw(boolean has_pw) {
        this.has_pw = has_pw;
    }

    public void setIn_user_num(int in_user_num) {
        this.in_user_num = in_user_num;
    }

    public void setIs_in(boolean is_in) {
        this.is_in = is_in;
    }
}
