/*
 * Writes each formatted line to logcat at the caller's priority; a null tag becomes NO_TAG.
 */
package com.bravotro.common.core.integration.logger;

import android.util.Log;

/**
 * Writes each line to logcat.
 */
public class LogcatLogStrategy implements LogStrategy {

    private static final String DEFAULT_TAG = "NO_TAG";

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, message);
    }
}
