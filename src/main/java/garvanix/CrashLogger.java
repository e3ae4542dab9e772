/*
 * Detects a likely crash loop at startup by comparing the current start time with the previous
 * one, which is stored as text in the crash_logger preference store. When two starts fall within
 * 60 seconds, it hands the crash log path in the app's private logs directory first to a rotator
 * and then to a deleter. By default these are FileUtils2.rotateBackups and
 * LogcatCollector.dumpLogcat. reportIfCrashed wires in those defaults, while checkAndReportCrash
 * takes both steps as interfaces so other implementations can be passed.
 */
package garvanix;

import android.content.Context;

import app.catalog.detection.LogcatCollector;
import app.util2.CurrentTimeProvider;
import app.util2.FileUtils2;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import java.io.File;
import java.time.Duration;
import java.time.ZonedDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 *     utility class for detecting a crash on start and collecting logs in a log file
 * </p>
 */
public final class CrashLogger {

    private static final Logger LOG = LoggerFactory.getLogger(CrashLogger.class);

    private static final String PREFS_NAME = "crash_logger";
    private static final String KEY_LAST_START_DATE = "last_start_date";
    private static final Duration RESTART_WINDOW = Duration.ofSeconds(60);

    private static final LogRotator LOG_ROTATOR = FileUtils2::rotateBackups;

    private static final LogDeleter LOG_DELETER = LogcatCollector::dumpLogcat;

    public static final String LOGS_DIR = "logs";

    public static final String CRASH_LOG_FILE = "/crash-adb.log";

    public static final int MAX_LOG_FILES = 5;

    private CrashLogger() {
    }

    /**
     * Returns defaultValue when the key is missing, and also when reading or parsing throws, after
     * logging the error, so a corrupt stored value never escapes as an exception.
     */
    public static ZonedDateTime readLastStartDate(PreferenceStore prefs, String key, ZonedDateTime defaultValue) {
        try {
            String s = prefs.getString(key, null);
            if(s == null) {
                return defaultValue;
            } else {
                return ZonedDateTime.parse(s);
            }
        } catch(Exception ex) {
            LOG.error("",ex);
            return defaultValue;
        }
    }

    public static void writeLastStartDate(PreferenceStore prefs, String key, ZonedDateTime value) {
        // Stores the time with ZonedDateTime.toString, the ISO form that ZonedDateTime.parse reads
        // back in readLastStartDate.
        prefs.commit(new PreferenceEditor(false).put(key, value.toString()));
    }

    public interface LogRotator {
        void rotate(String filename, int maxFiles);
    }

    public interface LogDeleter {
        void delete(String logfile);
    }

    public static void reportIfCrashed(ValueLookup valueLookup, Context context, CurrentTimeProvider currentTimeProvider) {
        checkAndReportCrash(valueLookup, context, currentTimeProvider, LOG_ROTATOR, LOG_DELETER);
    }

    public static void checkAndReportCrash(ValueLookup valueLookup, Context context, CurrentTimeProvider currentTimeProvider, LogRotator rotator, LogDeleter deleter) {

        try {
            PreferenceStore prefs = valueLookup.resolveDefault(PREFS_NAME);
            ZonedDateTime now = currentTimeProvider.getCurrentTime();
            // With no stored date the fallback is one hour ago, well outside the 60-second window,
            // so a first start never counts as a crash.
            ZonedDateTime lastDate = readLastStartDate(prefs,KEY_LAST_START_DATE, now.minusHours(1) );
            // The new time is saved before the check, so each start is compared only with the one
            // just before it.
            writeLastStartDate(prefs, KEY_LAST_START_DATE, now);

            // Example: previous start 10:00:00 and now 10:00:45 gives a window start of 09:59:45,
            // which is before 10:00:00, so logs are collected; at 10:01:30 the window start is
            // 10:00:30, which is not before it, so nothing happens.
            if (now.minus(RESTART_WINDOW).isBefore(lastDate)) {
                File dir = context.getDir(LOGS_DIR, Context.MODE_PRIVATE);
                final String logFile = dir.toString() + CRASH_LOG_FILE;
                // The rotator receives the path and MAX_LOG_FILES before the deleter acts on the
                // same path.
                rotator.rotate(logFile, MAX_LOG_FILES);
                deleter.delete(logFile);
            }
        } catch(Exception ex) {
            // Any failure, from the preference store, the clock or the file steps, is logged here
            // and does not reach the caller.
            LOG.error("",ex);
        }
    }


}
