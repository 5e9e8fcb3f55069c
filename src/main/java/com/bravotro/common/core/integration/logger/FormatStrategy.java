package com.bravotro.common.core.integration.logger;

/**
 * Shapes a log message and hands it to a LogStrategy.
 */
public interface FormatStrategy {

    void log(int priority, String tag, String message);
}
