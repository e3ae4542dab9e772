/*
 * Builds one LogDispatcher with a single logcat appender when the provider is constructed. get
 * returns that same instance every time.
 */
package app.logging;

import com.google.inject.Provider;

import app.util2.Toggleable;

import java.util.LinkedList;
import java.util.List;

public class LoggerProvider implements Provider<LogDispatcher> {
    private final String tag;
    private final LogDispatcher logger;
    private final Toggleable deviceConfig;

    public LoggerProvider(Toggleable deviceConfigHelper, String tag) {
        this.deviceConfig = deviceConfigHelper;
        this.tag = tag;
        this.logger = createLogger();
    }

    private LogDispatcher createLogger() {
        List<BaseLogger> loggers = new LinkedList<>();
        // The level is chosen once, at construction: DEBUG when the toggle is enabled, otherwise
        // ERROR. Toggling later has no effect.
        LogLevel level = deviceConfig.isEnabled() ? LogLevel.DEBUG : LogLevel.ERROR;
        loggers.add(new LogcatAppender(level, tag));

        return new LogDispatcher(loggers);
    }

    @Override
    public LogDispatcher get() {
        return logger;
    }
}
