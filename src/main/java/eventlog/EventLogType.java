package eventlog;

/**
 * Used to distinguish between different types of event log entries.
 */
public enum EventLogType {
    EVENT_LOG_INFO, EVENT_LOG_WARNING, EVENT_LOG_ERROR, EVENT_LOG_DEBUG;

    private static EventLogType getDefaultType() {
        return EVENT_LOG_INFO;
    }

    /**
     * An out-of-range ordinal such as -1 or 4 yields EVENT_LOG_INFO instead of throwing.
     */
    public static EventLogType getTypeByOrdinal(int ordinal) {
        if (ordinal >= 0 && ordinal < values().length)
            return EventLogType.values()[ordinal];

        return getDefaultType();
    }
}
