/*
 * Lists log severities, each with a fixed integer code used when building NotifyMessages.
 */
package ds.message;

public enum LogLevel {
    INFO(0),
    WARN(1),
    ERROR(2);

    private final int level;

    LogLevel(final int level) {
        this.level = level;
    }

    public int toInt() {
        return this.level;
    }

    public static LogLevel fromInt(final int level) {
        for (final LogLevel logLevel : values()) {
            if (logLevel.toInt() == level) {
                return logLevel;
            }
        }
        // Unknown codes fall back to INFO, so fromInt(7) returns INFO.
        return INFO;
    }
}
