/*
 * Holds runtime settings as a plain mutable bean in which each snake_case field has a matching
 * getter and setter, with no validation, defaults or derived values. Every value, including ports,
 * counts and times, is kept as a String. Callers must parse each value themselves and handle null
 * for any field that was never set.
 */
package com.bravotro.common.core.model;

public class NgnRuntimeConfig {

    /**
     * The getters return exactly what the setters stored, so a null or empty value is passed
     * through unchanged.
     */
    private String default_group_head_img;  //默认群聊头像
    private String default_head_img; //默认用户头像
    private String channel_headimg_local;

    /**
     * Addresses and ports are strings, so a value such as "8080" needs Integer.parseInt before
     * use, and that call throws NumberFormatException on empty or non-numeric text.
     */
    private String http_ip;      //http对外服务IP
    private String http_port;    //http对外服务端口
    private String https_port;
    private String udp_ip;       //UDP对外服务IP
    private String udp_port;     //UDP对外服务端口

    /**
     * These entries are free text; nothing here checks that a URL or path is well formed or that a
     * file exists.
     */
    private String sip_port;
    private String turn_port;
    private String rsm_server;
    private String cti_url;
    private String media_url;
    private String webrtc_url;
    private String cacrt_path;
    private String srs;

    /**
     * No unit is attached to these time values in this class; the unit is whatever the code
     * reading them assumes.
     */
    private String channel_idle_time;
    private String channel_hold_time;
    private String leg_timeout;
    private String user_heart_time;

    /**
     * These numeric settings are also text, so a count of "0" or a negative number is stored
     * exactly as given.
     */
    private String netty_bosscount;
    private String netty_workercount;
    private String netty_keepalive;
    private String netty_backlog;
    private String netty_tcpport;

    /**
     * Stored and returned unchanged, like every other field.
     */
    private String sys_local;


    /**
     * The accessors follow the field names exactly, underscores included, so renaming a field also
     * means renaming its pair of methods.
     */
    public String getCacrt_path() {
        return cacrt_path;
    }

    public String getChannel_headimg_local() {
        return channel_headimg_local;
    }

    public String getChannel_hold_time() {
        return channel_hold_time;
    }

    public String getChannel_idle_time() {
        return channel_idle_time;
    }

    public String getCti_url() {
        return cti_url;
    }

    public String getDefault_group_head_img() {
        return default_group_head_img;
    }

    public String getDefault_head_img() {
        return default_head_img;
    }

    public String getHttp_ip() {
        return http_ip;
    }

    public String getHttp_port() {
        return http_port;
    }

    public String getHttps_port() {
        return https_port;
    }

    public String getLeg_timeout() {
        return leg_timeout;
    }

    public String getMedia_url() {
        return media_url;
    }

    public String getNetty_backlog() {
        return netty_backlog;
    }

    public String getNetty_bosscount() {
        return netty_bosscount;
    }

    public String getNetty_keepalive() {
        return netty_keepalive;
    }

    public String getNetty_tcpport() {
        return netty_tcpport;
    }

    public String getNetty_workercount() {
        return netty_workercount;
    }

    public String getRsm_server() {
        return rsm_server;
    }

    public String getSip_port() {
        return sip_port;
    }

    public String getSrs() {
        return srs;
    }

    public String getSys_local() {
        return sys_local;
    }

    public String getTurn_port() {
        return turn_port;
    }

    public String getUdp_ip() {
        return udp_ip;
    }

    public String getUdp_port() {
        return udp_port;
    }

    public String getUser_heart_time() {
        return user_heart_time;
    }

    public String getWebrtc_url() {
        return webrtc_url;
    }

    /**
     * Setters replace the value outright and check nothing; an empty string is stored as is and
     * stays distinct from null.
     */
    public void setCacrt_path(String cacrt_path) {
        this.cacrt_path = cacrt_path;
    }

    public void setChannel_headimg_local(String channel_headimg_local) {
        this.channel_headimg_local = channel_headimg_local;
    }

    public void setChannel_hold_time(String channel_hold_time) {
        this.channel_hold_time = channel_hold_time;
    }

    public void setChannel_idle_time(String channel_idle_time) {
        this.channel_idle_time = channel_idle_time;
    }

    public void setCti_url(String cti_url) {
        this.cti_url = cti_url;
    }

    public void setDefault_group_head_img(String default_group_head_img) {
        this.default_group_head_img = default_group_head_img;
    }

    public void setDefault_head_img(String default_head_img) {
        this.default_head_img = default_head_img;
    }

    public void setHttp_ip(String http_ip) {
        this.http_ip = http_ip;
    }

    public void setHttp_port(String http_port) {
        this.http_port = http_port;
    }

    public void setHttps_port(String https_port) {
        this.https_port = https_port;
    }

    public void setLeg_timeout(String leg_timeout) {
        this.leg_timeout = leg_timeout;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public void setNetty_backlog(String netty_backlog) {
        this.netty_backlog = netty_backlog;
    }

    public void setNetty_bosscount(String netty_bosscount) {
        this.netty_bosscount = netty_bosscount;
    }

    public void setNetty_keepalive(String netty_keepalive) {
        this.netty_keepalive = netty_keepalive;
    }

    public void setNetty_tcpport(String netty_tcpport) {
        this.netty_tcpport = netty_tcpport;
    }

    public void setNetty_workercount(String netty_workercount) {
        this.netty_workercount = netty_workercount;
    }

    public void setRsm_server(String rsm_server) {
        this.rsm_server = rsm_server;
    }

    public void setSip_port(String sip_port) {
        this.sip_port = sip_port;
    }

    public void setSrs(String srs) {
        this.srs = srs;
    }

    public void setSys_local(String sys_local) {
        this.sys_local = sys_local;
    }

    public void setTurn_port(String turn_port) {
        this.turn_port = turn_port;
    }

    public void setUdp_ip(String udp_ip) {
        this.udp_ip = udp_ip;
    }

    public void setUdp_port(String udp_port) {
        this.udp_port = udp_port;
    }

    public void setUser_heart_time(String user_heart_time) {
        this.user_heart_time = user_heart_time;
    }

    public void setWebrtc_url(String webrtc_url) {
        this.webrtc_url = webrtc_url;
    }
}
