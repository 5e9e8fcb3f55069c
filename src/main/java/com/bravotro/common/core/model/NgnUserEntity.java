/*
 * Describes one user record: identity, organisation, extension and online state, location, and
 * per-user flags for channel, meeting and selection. Identity rests on the id alone: equals and
 * hashCode ignore every other field, so lists and sets treat two records with the same id as one
 * user. account and device are two names for one value, and each of their setters writes both
 * fields.
 */
package com.bravotro.common.core.model;

import com.bravotro.common.core.utils.NgnStringUtils;

import java.io.Serializable;

public class NgnUserEntity implements Serializable {

    /**
     * A fixed value keeps serialized forms matching across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 4076674387015996235L;

    private String account;
    private String createtime;
    private String device;
    private String id;

    private String name;
    private String orgid;
    private String orgname;
    private String seeall;
    private int type;
    private String headimg;

    /**
     * NgnUserList reads now_extension_status 0 as online and counts any other value as offline.
     */
    private String now_extension_state;
    private int now_extension_status;
    private int now_online;
    private String phorex;

    /**
     * Location values stay 0.0 when never set, which cannot be told apart from a real zero
     * reading.
     */
    private double app_direction;
    private double app_lat;
    private double app_lng;
    private double app_speed;
    private boolean channel_online; //频道在线
    /**
     * This field is public, unlike the others, so it can be written directly as well as through
     * setChannel_speaking.
     */
    public boolean channel_speaking; //频道讲话中
    private int kind;
    private int dtype;
    private int scope;
    private String searchIndex;
    private String sosPhone; //sos联系人

    private boolean isSelect;
    private boolean isSpeak;
    private boolean sosType;
    private boolean compere;   // 是否为主持人
    private boolean comein;    // 是否正在会议中
    private boolean mute;      // 成员是否禁言中
    private boolean deaf;       // 成员是否禁听中
    private boolean video;   //是否有视频流

    @Override
    public boolean equals(Object o) {
        // A record is always equal to itself, even with an empty id; this check must come first
        // because the id test below rejects empty ids.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NgnUserEntity entity = (NgnUserEntity) o;
        // A record with a null or empty id is never equal to another instance, so of two separate
        // id-less records, removeAll of one removes only that instance.
        if (NgnStringUtils.isNullOrEmpty(this.id)) {
            return false;
        }
        // The id comparison is case-sensitive; an other record with a null id gives false here.
        return this.id.equals(entity.id);
    }

    @Override
    public int hashCode() {
        // This agrees with equals: equal records share a non-empty id and so the same hash, and
        // all id-less records hash to 0.
        return NgnStringUtils.isNullOrEmpty(this.id) ? 0 : this.id.hashCode();
    }

    public String getAccount() {
        return account;
    }

    public double getApp_direction() {
        return app_direction;
    }

    public double getApp_lat() {
        return app_lat;
    }

    public double getApp_lng() {
        return app_lng;
    }

    public double getApp_speed() {
        return app_speed;
    }

    public boolean getChannel_online() {
        return channel_online;
    }

    /**
     * The pairs getComein/isComein, getCompere/isCompere, getDeaf/isDeaf, getMute/isMute and
     * getVideo/isVideo each read the same field, so either form returns the same value.
     */
    public boolean getComein() {
        return comein;
    }

    public boolean getCompere() {
        return compere;
    }

    public String getCreatetime() {
        return createtime;
    }

    public boolean getDeaf() {
        return deaf;
    }

    public String getDevice() {
        return device;
    }

    public int getDtype() {
        return dtype;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public boolean getMute() {
        return mute;
    }

    public String getName() {
        return name;
    }

    public String getNow_extension_state() {
        return now_extension_state;
    }

    public int getNow_extension_status() {
        return now_extension_status;
    }

    public int getNow_online() {
        return now_online;
    }

    public String getOrgid() {
        return orgid;
    }

    public String getOrgname() {
        return orgname;
    }

    public String getPhorex() {
        return phorex;
    }

    public int getScope() {
        return scope;
    }

    public String getSearchIndex() {
        return searchIndex;
    }

    public String getSeeall() {
        return seeall;
    }

    public String getSosPhone() {
        return sosPhone;
    }

    public int getType() {
        return type;
    }

    public boolean getVideo() {
        return video;
    }

    public boolean isChannel_speaking() {
        return channel_speaking;
    }

    public boolean isComein() {
        return comein;
    }

    public boolean isCompere() {
        return compere;
    }

    public boolean isDeaf() {
        return deaf;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public boolean isSosType() {
        return sosType;
    }

    public boolean isSpeak() {
        return isSpeak;
    }

    public boolean isVideo() {
        return video;
    }

    /**
     * This also overwrites device to keep the two equal, so whichever setter runs last wins; for
     * example, setAccount("a") followed by setDevice("b") leaves both fields as "b".
     */
    public void setAccount(String account) {
        this.account = account;
        this.device = account;
    }

    public void setApp_direction(double app_direction) {
        this.app_direction = app_direction;
    }

    public void setApp_lat(double app_lat) {
        this.app_lat = app_lat;
    }

    public void setApp_lng(double app_lng) {
        this.app_lng = app_lng;
    }

    public void setApp_speed(double app_speed) {
        this.app_speed = app_speed;
    }

    public void setChannel_online(boolean channel_online) {
        this.channel_online = channel_online;
    }

    public void setChannel_speaking(boolean channel_speaking) {
        this.channel_speaking = channel_speaking;
    }

    public void setComein(boolean comein) {
        this.comein = comein;
    }

    public void setCompere(boolean compere) {
        this.compere = compere;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDeaf(boolean deaf) {
        this.deaf = deaf;
    }

    /**
     * This mirrors setAccount by writing account as well.
     */
    public void setDevice(String device) {
        this.device = device;
        this.account = device;
    }

    public void setDtype(int dtype) {
        this.dtype = dtype;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    /**
     * Changing the id changes equals and hashCode, so a record held in a HashSet or used as a
     * HashMap key must not be given a new id, or it can no longer be found there.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNow_extension_state(String now_extension_state) {
        this.now_extension_state = now_extension_state;
    }

    public void setNow_extension_status(int now_extension_status) {
        this.now_extension_status = now_extension_status;
    }

    public void setNow_online(int now_online) {
        this.now_online = now_online;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    public void setPhorex(String phorex) {
        this.phorex = phorex;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public void setSearchIndex(String searchIndex) {
        this.searchIndex = searchIndex;
    }

    public void setSeeall(String seeall) {
        this.seeall = seeall;
    }

    /**
     * The field is named isSelect, while its accessors are setSelect and isSelect.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSosPhone(String sosPhone) {
        this.sosPhone = sosPhone;
    }

    public void setSosType(boolean sosType) {
        this.sosType = sosType;
    }

    public void setSpeak(boolean speak) {
        isSpeak = speak;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
