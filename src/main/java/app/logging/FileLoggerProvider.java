package app.logging;

import android.content.Context;
import android.util.Log;

import com.google.inject.Provider;

import app.util2.Toggleable;
import app.util2.ValueLookup;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The agent's log in full mode: to logcat and, on a background thread, to a log file in the app's
 * files folder that is cut back when it grows too large. The stored logging settings (level and
 * file sizes, LoggingSettings) apply to both.
 */
public class FileLoggerProvider implements Provider<LogDispatcher> {
    private final LogDispatcher logger;

    public FileLoggerProvider(Context context, ValueLookup storage, String fileName, Toggleable debugEnvironment, String tag) {
        // DEBUG in a debug environment, INFO otherwise, until the stored settings say other.
        LogLevel level = debugEnvironment.isEnabled() ? LogLevel.DEBUG : LogLevel.INFO;
        List<BaseLogger> loggers = new LinkedList<>();
        loggers.add(new LogcatAppender(level, tag));

        String path = new File(context.getFilesDir(), fileName).getAbsolutePath();
        TruncatingFileLogger fileLogger = new TruncatingFileLogger(level, path, tag);
        try {
            fileLogger.open();
            ExecutorService writer = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "log-file-writer");
                thread.setDaemon(true);
                return thread;
            });
            loggers.add(new AsyncLogAppender(fileLogger, writer));
        } catch (IOException e) {
            Log.e(tag, "Cannot open the log file " + path + "; logging to logcat only", e);
        }

        logger = new LogDispatcher(loggers);
        logger.applyConfig(new LoggingSettings(storage).toSettingsMap());
    }

    @Override
    public LogDispatcher get() {
        return logger;
    }
}
