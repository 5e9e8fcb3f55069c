// Stand-in for doubango tinyWRAP (not served): media defaults taken by the next calls; no media is carried.
package org.doubango.tinyWRAP;

/**
 * Each defaultsSet method here only stores its value in a static field and returns true, whatever
 * the value; the library passes these defaults to its native media engine for the sessions that
 * follow, and this stub has none.
 */
public class MediaSessionMgr {
    static int producerGain;
    static int consumerGain;
    static boolean echoSuppEnabled;
    static long echoTail;
    static long echoSkew;
    static tmedia_pref_video_size_t prefVideoSize = tmedia_pref_video_size_t.tmedia_pref_video_size_cif;
    static boolean iceEnabled;
    static boolean iceTurnEnabled;
    static String stunServer;
    static int stunPort;
    static String stunUser;
    static String stunPassword;
    static int videoFps = 15;
    static int bandwidthVideoUploadMax = -1;

    public static boolean defaultsSetAudioGain(int producerGain, int consumerGain) {
        MediaSessionMgr.producerGain = producerGain;
        MediaSessionMgr.consumerGain = consumerGain;
        return true;
    }

    public static boolean defaultsSetEchoSuppEnabled(boolean enabled) {
        echoSuppEnabled = enabled;
        return true;
    }

    public static boolean defaultsSetEchoTail(long tail) {
        echoTail = tail;
        return true;
    }

    public static boolean defaultsSetEchoSkew(long skew) {
        echoSkew = skew;
        return true;
    }

    public static boolean defaultsSetPrefVideoSize(tmedia_pref_video_size_t size) {
        prefVideoSize = size;
        return true;
    }

    public static boolean defaultsSetIceEnabled(boolean enabled) {
        iceEnabled = enabled;
        return true;
    }

    public static boolean defaultsSetIceTurnEnabled(boolean enabled) {
        iceTurnEnabled = enabled;
        return true;
    }

    public static boolean defaultsSetStunServer(String server, int port) {
        stunServer = server;
        stunPort = port;
        return true;
    }

    public static boolean defaultsSetStunCred(String user, String password) {
        stunUser = user;
        stunPassword = password;
        return true;
    }

    public static boolean defaultsSetVideoFps(int fps) {
        videoFps = fps;
        return true;
    }

    public static boolean defaultsSetBandwidthVideoUploadMax(int kbps) {
        bandwidthVideoUploadMax = kbps;
        return true;
    }
}
