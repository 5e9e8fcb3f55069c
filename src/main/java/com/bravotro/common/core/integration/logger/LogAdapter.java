package com.bravotro.common.core.integration.logger;

/**
 * One output of the Logger; every Logger call goes to each adapter that accepts it.
 */
public interface LogAdapter {

    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);
}
