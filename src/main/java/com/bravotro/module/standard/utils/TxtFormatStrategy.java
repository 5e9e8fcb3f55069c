/*
 * Turns each log call into one timestamped text line and hands it to a LogStrategy. By default
 * that strategy writes through a handler on its own HandlerThread. The Builder fills in defaults
 * at build(): a millisecond timestamp pattern, and a disk strategy rooted at rds/logs on external
 * storage that is given MAX_BYTES. log() builds the tag, formats the time under a lock, flattens
 * line breaks and forwards the finished line with its priority and tag.
 */
package com.bravotro.module.standard.utils;

import android.os.Environment;
import android.os.HandlerThread;
import android.util.Log;

import com.bravotro.common.core.integration.logger.FormatStrategy;
import com.bravotro.common.core.integration.logger.LogStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats each log as one text line (time, level, tag, message) for the log files written by
 * TxtDiskStrategy on a background thread.
 */
public class TxtFormatStrategy implements FormatStrategy {

    private static final String NEW_LINE = System.getProperty("line.separator", "\n");
    private static final int MAX_BYTES = 500 * 1024;

    private final SimpleDateFormat dateFormat;
    private final LogStrategy logStrategy;
    private final String tag;

    private TxtFormatStrategy(Builder builder) {
        dateFormat = builder.dateFormat;
        logStrategy = builder.logStrategy;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        // A per-call tag is joined to the base one, e.g. base RDS_LOGGER with "Net" gives
        // "RDS_LOGGER-Net". A null or empty tag keeps the base alone.
        String logTag = onceOnlyTag == null || onceOnlyTag.isEmpty() ? tag : tag + "-" + onceOnlyTag;
        String line;
        // SimpleDateFormat is not thread-safe, so the shared instance is locked while it formats.
        synchronized (dateFormat) {
            line = dateFormat.format(new Date());
        }
        // Line separators inside the message become " <br> " so each entry stays on one line. A
        // null message logs as empty text.
        line += " " + level(priority) + "/" + logTag + ": "
                + (message == null ? "" : message.replace(NEW_LINE, " <br> ")) + NEW_LINE;
        logStrategy.log(priority, logTag, line);
    }

    /**
     * Maps android.util.Log priority constants to one-letter codes; any other value prints "?".
     */
    private static String level(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                return "?";
        }
    }

    public static final class Builder {
        private SimpleDateFormat dateFormat;
        private LogStrategy logStrategy;
        private String tag = "RDS_LOGGER";

        private Builder() {
        }

        public TxtFormatStrategy build() {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            }
            if (logStrategy == null) {
                String folder = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "rds" + File.separator + "logs";
                // The thread must be started before getLooper() can return its looper. The disk
                // writes then run there instead of on the logging caller.
                HandlerThread thread = new HandlerThread("TxtLogger." + folder);
                thread.start();
                logStrategy = new TxtDiskStrategy(new TxtDiskStrategy.WriteHandler(thread.getLooper(), folder, MAX_BYTES));
            }
            return new TxtFormatStrategy(this);
        }
    }
}
