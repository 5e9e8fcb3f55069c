/*
 * Process-wide static slot for one captured media result: image bytes, a video file, the native
 * capture size and a callback time. Producers fill it with the setters and consumers read it with
 * the getters. dispose resets all four fields, so a consumer must read what it needs before
 * dispose runs. No field access is synchronized.
 */
package com.bravotro.module.standard.bean;

import android.util.Size;

import java.io.File;

public class ResultHolder {

    public static final String EXTRA_RESULT_APPLY = "extra_result__media_apply";

    public static final String EXTRA_RESULT_BUNDLE = "extra_result_media_bundle";

    private static byte[] image;

    private static File video;

    private static Size nativeCaptureSize;

    private static long timeToCallback;

    /**
     * Dispose of the result.
     */
    public static void dispose() {
        setImage(null);
        setVideo(null);
        setNativeCaptureSize(null);
        // Zero is the reset value for the time field because a primitive long cannot be null.
        setTimeToCallback(0);
    }

    /**
     * Returns the obtained image.
     */
    public static byte[] getImage() {
        return image;
    }

    /**
     * Returns the obtained video.
     */
    public static File getVideo() {
        return video;
    }

    public static Size getNativeCaptureSize() {
        return nativeCaptureSize;
    }

    public static long getTimeToCallback() {
        return timeToCallback;
    }

    public static void setImage(byte[] image) {
        ResultHolder.image = image;
    }

    public static void setNativeCaptureSize(Size size) {
        nativeCaptureSize = size;
    }

    public static void setTimeToCallback(long timeToCallback) {
        ResultHolder.timeToCallback = timeToCallback;
    }

    public static void setVideo(File video) {
        ResultHolder.video = video;
    }
}
