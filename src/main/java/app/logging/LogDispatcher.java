/*
 * Fans each log call out to a list of loggers. Every level method passes a null marker when the
 * caller gives none, and all of them end in a single synchronized dispatch that asks each logger
 * whether it accepts the marker before logging. Format-string overloads wrap their arguments in a
 * FormattedMessage, so the text is built only when a logger formats the entry. The dispatcher also
 * caches the lowest threshold across the loggers for cheap isLoggable checks, recomputing it after
 * applyConfig. It broadcasts restart, prefix, context-key and context changes to every logger.
 */
package app.logging;

import java.util.List;
import java.util.Map;

public class LogDispatcher {
    /**
     * Held by reference as passed in; dispatch and every broadcast walk it in list order.
     */
    private final List<BaseLogger> loggers;
    /**
     * Earliest level in LogLevel order among the loggers' thresholds, capped at ERROR; only
     * isLoggable reads it.
     */
    private LogLevel minLevel;

    public LogDispatcher(List<BaseLogger> loggers) {
        this.loggers = loggers;
        minLevel = computeMinLevel();
    }

    /**
     * Synchronized so that an entry from one caller reaches all loggers before the next caller's
     * entry. Each logger still applies its own threshold inside log, so a level a logger rejects
     * is dropped there.
     */
    private synchronized void dispatch(LogMarker marker, LogLevel level, Object message, Throwable traceable) {
        for (BaseLogger logger : loggers) {
            if (logger.accepts(marker)) {
                logger.log(level, message, traceable);
            }
        }
    }

    /**
     * Starts from ERROR, so the result is never later than ERROR, even for an empty list or when
     * all loggers are at FATAL. Example: if the loggers sit at WARNING and DEBUG and DEBUG comes
     * earlier in the enum, the result is DEBUG.
     */
    private LogLevel computeMinLevel() {
        LogLevel min = LogLevel.ERROR;

        for (BaseLogger logger : loggers) {
            LogLevel currentLevel = logger.getLevel();
            if (currentLevel.compareTo(min) < 0) {
                min = currentLevel;
            }
        }

        return min;
    }

    /**
     * True when level is at or after the cached minimum. dispatch does not consult it, so it only
     * lets callers skip building messages that no logger's threshold would pass.
     */
    public boolean isLoggable(LogLevel level) {
        return minLevel.compareTo(level) <= 0;
    }

    /**
     * Loggers restart in list order. BaseLogger's default restart is empty, while file loggers
     * flush, close and reopen their file.
     */
    public void restartAll() {
        for (BaseLogger logger : loggers) {
            logger.restart();
        }
    }

    /**
     * The prefix is applied to each logger's formatter; null removes the prefix column from later
     * entries.
     */
    public synchronized void setPrefix(String prefix) {
        for (BaseLogger logger : loggers) {
            logger.setPrefix(prefix);
        }
    }

    /**
     * Each formatter copies the list, so later changes the caller makes to it do not reach future
     * entries.
     */
    public synchronized void setContextKeys(List<String> contextKeys) {
        for (BaseLogger logger : loggers) {
            logger.setContextKeys(contextKeys);
        }
    }

    public synchronized void setContext(StringResolver stringResolver) {
        for (BaseLogger logger : loggers) {
            logger.setContext(stringResolver);
        }
    }

    public void verbose(LogMarker marker, Object message) {
        dispatch(marker, LogLevel.VERBOSE, message, null);
    }

    public void verbose(LogMarker marker, Object message, Throwable traceable) {
        dispatch(marker, LogLevel.VERBOSE, message, traceable);
    }

    /**
     * FormattedMessage runs String.format only when a formatter appends it. A bad format string
     * produces an "[ILLEGAL FORMAT]" text instead of an exception.
     */
    public void verbose(LogMarker marker, String format, Object... args) {
        dispatch(marker, LogLevel.VERBOSE, new FormattedMessage(format, args), null);
    }

    public void verbose(LogMarker marker, Throwable traceable, String format, Object... args) {
        dispatch(marker, LogLevel.VERBOSE, new FormattedMessage(format, args), traceable);
    }

    /**
     * Marker-less overloads dispatch with a null marker. MarkerFilteredLogger rejects that, so
     * these entries reach only loggers whose accepts allows null, as BaseLogger's default does.
     */
    public void verbose(Object message) {
        dispatch(null, LogLevel.VERBOSE, message, null);
    }

    public void verbose(Object message, Throwable traceable) {
        dispatch(null, LogLevel.VERBOSE, message, traceable);
    }

    public void verbose(String format, Object... args) {
        dispatch(null, LogLevel.VERBOSE, new FormattedMessage(format, args), null);
    }

    public void verbose(Throwable traceable, String format, Object... args) {
        dispatch(null, LogLevel.VERBOSE, new FormattedMessage(format, args), traceable);
    }

    public void warning(LogMarker marker, Object message) {
        // Delegates with a null throwable, which gives the same result as dispatching directly.
        warning(marker, message, null);
    }

    public void warning(LogMarker marker, Object message, Throwable traceable) {
        dispatch(marker, LogLevel.WARNING, message, traceable);
    }

    public void warning(LogMarker marker, String format, Object... args) {
        dispatch(marker, LogLevel.WARNING, new FormattedMessage(format, args), null);
    }

    public void warning(LogMarker marker, Throwable traceable, String format, Object... args) {
        dispatch(marker, LogLevel.WARNING, new FormattedMessage(format, args), traceable);
    }

    public void warning(Object message) {
        dispatch(null, LogLevel.WARNING, message, null);
    }

    public void warning(Object message, Throwable traceable) {
        dispatch(null, LogLevel.WARNING, message, traceable);
    }

    public void warning(String format, Object... args) {
        dispatch(null, LogLevel.WARNING, new FormattedMessage(format, args), null);
    }

    public void warning(Throwable traceable, String format, Object... args) {
        dispatch(null, LogLevel.WARNING, new FormattedMessage(format, args), traceable);
    }


    /**
     * Each logger reads the keys it understands, such as log-level, max-size or min-size. minLevel
     * is recomputed afterwards so isLoggable reflects the new thresholds.
     */
    public synchronized void applyConfig(Map<String, Object> config) {
        for (BaseLogger logger : loggers) {
            logger.applyConfig(config);
        }

        minLevel = computeMinLevel();
    }


    public void debug(LogMarker marker, Object message) {
        dispatch(marker, LogLevel.DEBUG, message, null);
    }

    public void debug(LogMarker marker, Object message, Throwable traceable) {
        dispatch(marker, LogLevel.DEBUG, message, traceable);
    }

    public void debug(LogMarker marker, String format, Object... args) {
        dispatch(marker, LogLevel.DEBUG, new FormattedMessage(format, args), null);
    }

    public void debug(LogMarker marker, Throwable traceable, String format, Object... args) {
        dispatch(marker, LogLevel.DEBUG, new FormattedMessage(format, args), traceable);
    }

    public void debug(Object message) {
        dispatch(null, LogLevel.DEBUG, message, null);
    }

    public void debug(Object message, Throwable traceable) {
        dispatch(null, LogLevel.DEBUG, message, traceable);
    }

    public void debug(String format, Object... args) {
        dispatch(null, LogLevel.DEBUG, new FormattedMessage(format, args), null);
    }

    public void debug(Throwable traceable, String format, Object... args) {
        dispatch(null, LogLevel.DEBUG, new FormattedMessage(format, args), traceable);
    }

    /**
     * At ERROR, FileLogger flushes right after writing the entry.
     */
    public void error(LogMarker marker, Object message, Throwable traceable) {
        dispatch(marker, LogLevel.ERROR, message, traceable);
    }

    public void error(LogMarker marker, String format, Object... args) {
        dispatch(marker, LogLevel.ERROR, new FormattedMessage(format, args), null);
    }

    public void error(LogMarker marker, Throwable traceable, String format, Object... args) {
        dispatch(marker, LogLevel.ERROR, new FormattedMessage(format, args), traceable);
    }

    public void error(Object message, Throwable traceable) {
        dispatch(null, LogLevel.ERROR, message, traceable);
    }

    public void error(String format, Object... args) {
        dispatch(null, LogLevel.ERROR, new FormattedMessage(format, args), null);
    }

    public void error(Throwable traceable, String format, Object... args) {
        dispatch(null, LogLevel.ERROR, new FormattedMessage(format, args), traceable);
    }

    /**
     * FATAL has only plain-message overloads, with and without a marker.
     */
    public void fatal(LogMarker marker, Object message) {
        dispatch(marker, LogLevel.FATAL, message, null);
    }

    public void fatal(Object message) {
        dispatch(null, LogLevel.FATAL, message, null);
    }

    public void info(LogMarker marker, Object message) {
        dispatch(marker, LogLevel.INFO, message, null);
    }

    public void info(LogMarker marker, Object message, Throwable traceable) {
        dispatch(marker, LogLevel.INFO, message, traceable);
    }

    public void info(LogMarker marker, String format, Object... args) {
        dispatch(marker, LogLevel.INFO, new FormattedMessage(format, args), null);
    }

    public void info(LogMarker marker, Throwable traceable, String format, Object... args) {
        dispatch(marker, LogLevel.INFO, new FormattedMessage(format, args), traceable);
    }

    public void info(Object message) {
        dispatch(null, LogLevel.INFO, message, null);
    }

    public void info(Object message, Throwable traceable) {
        dispatch(null, LogLevel.INFO, message, traceable);
    }

    public void info(String format, Object... args) {
        dispatch(null, LogLevel.INFO, new FormattedMessage(format, args), null);
    }

    public void info(Throwable traceable, String format, Object... args) {
        dispatch(null, LogLevel.INFO, new FormattedMessage(format, args), traceable);
    }
}
