package com.bravotro.common.core.integration.logger;

/**
 * Where a formatted log line ends up (logcat, a file, ...).
 */
public interface LogStrategy {

    void log(int priority, String tag, String message);
}
