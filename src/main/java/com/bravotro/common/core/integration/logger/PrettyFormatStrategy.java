/*
 * Turns each log call into several separate lines sent through the LogStrategy, which is logcat
 * unless the builder sets another. log writes the borders and the message, and logHeader adds the
 * thread line and the caller lines, finding the caller through stackOffset.
 */
package com.bravotro.common.core.integration.logger;

/**
 * Draws each log as a box: optional thread name, the calling stack frames (skipping the logger's
 * own frames and methodOffset more), then the message lines. Long messages are cut into chunks
 * logcat accepts.
 */
public class PrettyFormatStrategy implements FormatStrategy {

    /**
     * Each message piece holds at most 4000 characters, so a 9000-character message goes out as
     * pieces 0–4000, 4000–8000 and 8000–9000.
     */
    private static final int CHUNK_SIZE = 4000;
    private static final int MIN_STACK_OFFSET = 5;

    private static final String TOP_BORDER = "┌────────────────────────────────────────────────────────";
    private static final String BOTTOM_BORDER = "└────────────────────────────────────────────────────────";
    private static final String MIDDLE_BORDER = "├┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄";
    private static final String HORIZONTAL_LINE = "│ ";

    private final int methodCount;
    private final int methodOffset;
    private final boolean showThreadInfo;
    private final LogStrategy logStrategy;
    private final String tag;

    private PrettyFormatStrategy(Builder builder) {
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        showThreadInfo = builder.showThreadInfo;
        logStrategy = builder.logStrategy != null ? builder.logStrategy : new LogcatLogStrategy();
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        // A per-call tag is appended to the fixed one, e.g. tag RDS with net gives RDS-net. A
        // null, empty or equal tag keeps just RDS.
        String logTag = onceOnlyTag == null || onceOnlyTag.isEmpty() || onceOnlyTag.equals(tag)
                ? tag : tag + "-" + onceOnlyTag;
        logStrategy.log(priority, logTag, TOP_BORDER);
        boolean header = logHeader(priority, logTag);
        if (header) {
            logStrategy.log(priority, logTag, MIDDLE_BORDER);
        }
        String text = message == null ? "" : message;
        // The start == 0 test makes an empty or null message still print one empty line inside the
        // box.
        for (int start = 0; start == 0 || start < text.length(); start += CHUNK_SIZE) {
            String chunk = text.substring(start, Math.min(text.length(), start + CHUNK_SIZE));
            // Each piece is split on the platform line separator so every line carries the prefix;
            // split drops blank lines at the end of a piece.
            for (String line : chunk.split(System.getProperty("line.separator", "\n"))) {
                logStrategy.log(priority, logTag, HORIZONTAL_LINE + line);
            }
        }
        logStrategy.log(priority, logTag, BOTTOM_BORDER);
    }

    /**
     * Returns whether any header line was written, which tells log to add the middle border before
     * the message.
     */
    private boolean logHeader(int priority, String logTag) {
        boolean any = false;
        if (showThreadInfo) {
            logStrategy.log(priority, logTag, HORIZONTAL_LINE + "Thread: " + Thread.currentThread().getName());
            any = true;
        }
        if (methodCount <= 0) {
            return any;
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Frames are counted from the first frame outside the logger package, plus methodOffset to
        // skip wrapper callers. count shrinks on a short stack, e.g. with first 7, methodCount 2
        // and an 8-frame stack only one frame prints.
        int first = stackOffset(trace) + methodOffset;
        int count = Math.min(methodCount, trace.length - first);
        if (count <= 0) {
            return any;
        }
        if (any) {
            logStrategy.log(priority, logTag, MIDDLE_BORDER);
        }
        StringBuilder indent = new StringBuilder();
        // Walks from the outermost shown frame down to the direct caller, indenting three spaces
        // per step, so the direct caller comes last and deepest.
        for (int i = first + count - 1; i >= first; i--) {
            StackTraceElement element = trace[i];
            String className = element.getClassName();
            logStrategy.log(priority, logTag, HORIZONTAL_LINE + indent
                    + className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName()
                    + " (" + element.getFileName() + ":" + element.getLineNumber() + ")");
            indent.append("   ");
        }
        return true;
    }

    /**
     * Index of the first frame outside this package.
     */
    private static int stackOffset(StackTraceElement[] trace) {
        // A class with no package yields an empty prefix, which every class name starts with. No
        // frame then qualifies, trace.length is returned, and logHeader prints no frames.
        String loggerPackage = Logger.class.getPackage() == null ? "" : Logger.class.getPackage().getName();
        for (int i = MIN_STACK_OFFSET; i < trace.length; i++) {
            if (!trace[i].getClassName().startsWith(loggerPackage)) {
                return i;
            }
        }
        return trace.length;
    }

    public static class Builder {
        private int methodCount = 2;
        private int methodOffset = 0;
        private boolean showThreadInfo = true;
        private LogStrategy logStrategy;
        private String tag = "RDS";

        private Builder() {
        }

        public Builder methodCount(int val) {
            methodCount = val;
            return this;
        }

        public Builder methodOffset(int val) {
            methodOffset = val;
            return this;
        }

        public Builder showThreadInfo(boolean val) {
            showThreadInfo = val;
            return this;
        }

        public Builder logStrategy(LogStrategy val) {
            logStrategy = val;
            return this;
        }

        public Builder tag(String val) {
            tag = val;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}
