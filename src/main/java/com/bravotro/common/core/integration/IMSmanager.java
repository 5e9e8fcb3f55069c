/*
 * Holds app-wide call, intercom and UI settings as public static fields, together with broadcast
 * action and extra key strings. The non-final fields act as shared mutable state: any caller can
 * reassign them at runtime and every reader sees the latest value. The final strings are
 * compile-time constants.
 */
package com.bravotro.common.core.integration;

import com.bravotro.common.core.integration.interf.IKeep;

/**
 * <p>描述：配置子类基础的配置</p>
 */
public class IMSmanager implements IKeep{

    /**
     * Non-final, so the action string can be changed at runtime; a sender and a receiver only
     * match if both read it after the same assignment.
     */
    public static String ACTION_LOGIN_UI = "com.bravotro.login.Broadcast";

    public static String ACTION_SIP_CALL_UI = "com.bravotro.call.INCALL";

    /**
     * 主页的跳转
     */
    public static String ACTION_MAIN_UI = "com.bravotro.main.Broadcast";

    /**
     * 调度台账号和密码
     */
    public static String ACTION_DEPUTYACCOUNT, ACTION_DEPUTYPASSWORD,ACTION_DEPUTYIP;

    /**
     * 呼叫的模式
     */
    public static int ACTION_CALL_MODE;

    /**
     * 对讲开关的使能
     */
    public static boolean ACTION_AREYE, ACTION_NEEDTOTOGGLEWIFI;

    /**
     * 摄像头id
     */
    public static int ACTION_CAMERAID = 1;

    /**
     * 拨号盘上下间距 默认为80
     */
    public static int ACTION_CONTACT_MARGEN = 80;

    /**
     * 调度台视频转音频,默认转回视频
     */
    public static boolean ACTION_VIDEOTRANSFORAUDIO = false;

    public static boolean AAR_MODEL = false;

    /**
     * 回音抵消的使能
     */
    public static boolean ACTION_ENABLELISTENER = true;

    /**
     * 调度台跳转到sip电话界面时对方是音频调度还是视频调度
     */
    public static boolean ACTION_DISPATCH_AUDIO = false;

    /**
     * 是否使能来电自动接听
     */
    public static boolean ACTION_AUTO_CALL = false;

    /**
     * 当有多路来电的时候需要重新
     */
    public static boolean ACTION_TURN_ENABLE_SELECT = true;
    /**
     * 会话窗口打开内置扬声器
     */
    public static boolean ACTION_TURNON_SPEAKER = false;
    /**
     * 打开的会话的类型
     */
    public static int ACTION_DEFAULT_LOGINSCOPE = 2;
    /**
     * 打开对讲时，如果没有持有令牌的话是否提醒
     */
    public static boolean ACTION_DEFAULT_PTTREMIND = true;


    /**
     * 通过蓝牙还是扬声器或外置扬声器播放
     */
    public static int ACTION_DEFAULT_AUDIO=1;

    /**
     * 电话默认播放音频的音量 0-1 随手机C_MEDIA_STREAM音量调节同步
     */
    public static float ACTION_DEFAULT_CALL_AUDIO = 1.0F;

    /**
     * 位置通知
     */
    public static final String ACTION_NOTICE_LOCATION = "com.bravotro.poi.location";

    /**
     * 用与监听是否有会话
     */
    public static final String ACTION_SESSIONIN_STATIU = "com.bravotro.poi.sessionstatiu";

    /**
     * 短视频长度
     */
    public static int MAX_RECORD_TIME=15*1000;
    /**
     * Broadcast Intent : send to the Android service or application to decide whether should to start
     */
    public static final String ACTION_SERVICE_KEEP_ALIVE = "com.rds.coreService.keepAlive";
    /**
     * As a static final String literal, this is inlined into referencing classes at compile time,
     * so changing it requires recompiling them.
     */
    public static final String ARGS_CALL_BUNDLE = "com.bravotro.call.bundle";
    /***
     * 拨号盘数据
     */
    public final static String ARGS_CALL_EVENT = "com.bravotro.call.args";

}
