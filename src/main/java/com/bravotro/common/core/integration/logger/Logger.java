package com.bravotro.common.core.integration.logger;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static log facade: every call fans out to all the added adapters.
 */
public final class Logger {

    private static final List<LogAdapter> ADAPTERS = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addLogAdapter(LogAdapter adapter) {
        if (adapter != null) {
            ADAPTERS.add(adapter);
        }
    }

    /**
     * The message is a format for the args when there are any; a message that is not a valid
     * format for them is logged as it is.
     */
    public static void d(String message, Object... args) {
        log(Log.DEBUG, null, format(message, args));
    }

    private static void log(int priority, String tag, String message) {
        for (LogAdapter adapter : ADAPTERS) {
            if (adapter.isLoggable(priority, tag)) {
                adapter.log(priority, tag, message);
            }
        }
    }

    private static String format(String message, Object... args) {
        if (message == null) {
            return "Empty/NULL log message";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            return message;
        }
    }
}
