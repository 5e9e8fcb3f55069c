/*
 * Holds the string keys under which settings are stored, plus mutable static defaults. Because the
 * defaults are plain non-final statics, any code that assigns one changes what every later reader
 * sees for the rest of the process.
 */
package com.bravotro.common.core.utils;

import com.bravotro.common.core.media.NgnCameraProducer;
import com.bravotro.common.core.media.NgnProxyVideoConsumer;
import com.bravotro.common.core.media.NgnProxyVideoProducer;

/**
 * Keys of the settings kept by the configuration service, and the defaults the SDK builder and the
 * setting screens assign at run time.
 */
public final class NgnConfigurationEntry {

    /**
     * The constructor is private so the class only holds constants and defaults and is never
     * instantiated.
     */
    private NgnConfigurationEntry() {
    }

    // Network
    public static final String NETWORK_TRANSPORT = "network_transport";
    /**
     * The key strings are the stored names. Changing one leaves values saved under the old key
     * unreadable by the new one.
     */
    public static final String NETWORK_PCSCF_HOST = "network_pcscf_host";
    public static final String NETWORK_PCSCF_PORT = "network_pcscf_port";
    public static final String NETWORK_IP_VERSION = "network_ip_version";

    // Media
    public static final String QOS_PREF_VIDEO_SIZE = "qos_pref_video_size";
    public static final String GENERAL_USE_FFC = "general_use_ffc";
    public static final String GENERAL_USE_ENCODE = "general_use_encode";
    public static final String GENERAL_AEC = "general_aec";
    public static final String GENERAL_ECHO_TAIL = "general_echo_tail";
    public static final String GENERAL_ENUM_DOMAIN = "general_enum_domain";

    // NAT traversal
    public static final String NATT_USE_ICE = "natt_use_ice";
    public static final String NATT_USE_TURN_FOR_ICE = "natt_use_turn_for_ice";
    public static final String NATT_STUN_SERVER = "natt_stun_server";
    public static final String NATT_STUN_PORT = "natt_stun_port";
    public static final String NATT_STUN_USERNAME = "natt_stun_username";
    public static final String NATT_STUN_PASSWORD = "natt_stun_password";

    // Defaults; RdsContext.Builder, the setting service and the config screen assign them
    public static boolean ACTION_TURN_ON = true;
    public static boolean ACTION_SYSTEM_START = false;
    public static String DEFAULT_NETWORK_TRANSPORT = "udp";
    /** WebSocket ping/pong cycle, in seconds. */
    public static int DEFAULT_PINGPONG_CYCLE = 60;
    /** Location report cycle, in seconds. */
    public static int DEFAULT_GIS_CYCLE = 30;
    /**
     * Both volumes start at zero and keep that value until something assigns them at run time.
     */
    public static float DEFAULT_PTT_VOLUME = 0f;
    public static float DEFAULT_VOLUME_Input = 0f;
    // Names of tmedia_pref_video_size_t constants
    public static String DEFAULT_QOS_PREF_VIDEO_SIZE = "tmedia_pref_video_size_q720p";
    /**
     * These are alternatives to DEFAULT_QOS_PREF_VIDEO_SIZE, each holding a constant name from the
     * same set as plain text.
     */
    public static String DEFAULT_QOS_PREF_VIDEO_SIZE144 = "tmedia_pref_video_size_qcif";
    public static String DEFAULT_QOS_PREF_VIDEO_SIZE288 = "tmedia_pref_video_size_cif";
    public static String DEFAULT_QOS_PREF_VIDEO_SIZE2 = "tmedia_pref_video_size_720p";
    public static String DEFAULT_QOS_PREF_VIDEO_SIZE3 = "tmedia_pref_video_size_1080p";
    public static boolean ENABLE_LOCATION_REPORT = true;
    public static boolean ENABLE_OPENSL = false;
    /**
     * Starts at 2 and, like the other defaults, can be reassigned at run time.
     */
    public static int MAX_CALL_COUNT = 2;
    /**
     * These three have no initializer, so they stay null until assigned, and readers must set or
     * check them before use. The bounds limit them to subclasses of the shown camera and proxy
     * media classes.
     */
    public static Class<? extends NgnCameraProducer> DEFAULT_CAMERA_PRODUCER_CLASS;
    public static Class<? extends NgnProxyVideoConsumer> DEFAULT_VIDEO_CONSUMER_CLASS;
    public static Class<? extends NgnProxyVideoProducer> DEFAULT_VIDEO_PRODUCER_CLASS;
}
