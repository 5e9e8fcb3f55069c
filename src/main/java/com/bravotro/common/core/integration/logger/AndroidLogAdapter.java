/*
 * Bridges the Logger facade to one FormatStrategy. It accepts every priority and tag and forwards
 * each message unchanged, so all layout is left to the strategy.
 */
package com.bravotro.common.core.integration.logger;

/**
 * Accepts every log and passes it to its format strategy.
 */
public class AndroidLogAdapter implements LogAdapter {

    private final FormatStrategy formatStrategy;

    public AndroidLogAdapter(FormatStrategy formatStrategy) {
        if (formatStrategy == null) {
            throw new NullPointerException("formatStrategy");
        }
        this.formatStrategy = formatStrategy;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}
