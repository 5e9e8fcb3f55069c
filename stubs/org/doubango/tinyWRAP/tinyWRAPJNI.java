// Stand-in for doubango tinyWRAP (not served): version calls of the native library; this stand-in has no native part.
package org.doubango.tinyWRAP;

public class tinyWRAPJNI {
    /** No FFmpeg is linked into the stand-in. */
    public static String getFFmpegVersion() {
        return "none";
    }

    public static String getNativeSdkVersion() {
        return "tinyWRAP stand-in (SIP over TCP, no media)";
    }
}
