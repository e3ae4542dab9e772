package app.logging;

/**
 * The levels of the agent's log, from the least to the most severe: a logger writes the levels
 * at or above its own, so declaration order is the order of severity.
 */
public enum LogLevel {
    VERBOSE("V"),
    DEBUG("D"),
    INFO("I"),
    WARNING("W"),
    ERROR("E"),
    FATAL("F");

    private final String display;

    LogLevel(String display) {
        this.display = display;
    }

    /**
     * The level's mark in a log line, as in Android's logcat.
     */
    public String getDisplay() {
        return display;
    }
}
