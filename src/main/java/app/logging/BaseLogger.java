package app.logging;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Base class for all loggers.
 */
public abstract class BaseLogger {

    private final LogFormatter formatter = new LogFormatter();
    private LogLevel level;

    BaseLogger(LogLevel level) {
        this.level = level;
    }

    /**
     * Only a value that is actually a LogLevel under "log-level" changes the level. Missing or
     * differently typed values keep the current one.
     */
    void applyConfig(Map<String, Object> settings) {
        Object levelValue = settings.get("log-level");
        if (levelValue instanceof LogLevel) {
            this.level = (LogLevel) levelValue;
        }
    }

    LogLevel getLevel() {
        return level;
    }

    /**
     * The threshold is checked before formatting, so filtered calls never call toString on the
     * message. Levels compare by LogLevel declaration order. The timestamp is taken at emit time.
     */
    public final void log(LogLevel level, Object message, Throwable traceable) {
        if (level.compareTo(getLevel()) >= 0) {
            final String line = formatter.format(level, message, traceable);
            emit(level, new Date(), line);
        }
    }

    void restart() {
    }

    protected abstract void emit(LogLevel level, Date date, String line);

    void setPrefix(String prefix) {
        formatter.setPrefix(prefix);
    }

    /**
     * The keys designated in order in contextKeys will have their values fetched from context (if they are available) in order and appended to each log
     * entry.
     *
     * @param keys keys that should be added to future log entries in the same order.
     */
    void setContextKeys(final List<String> keys) {
        formatter.setContextKeys(keys);
    }

    void setContext(final StringResolver context) {
        formatter.setContext(context);
    }

    /**
     * Accepts all markers, including null. Subclasses narrow this.
     */
    boolean accepts(final LogMarker marker) {
        return true;
    }
}
