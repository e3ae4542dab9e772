package garvanix;

import static android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND;
import static android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE;
import static android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TrimLevelLogger {

    private TrimLevelLogger() {}

    private static final Logger LOG = LoggerFactory.getLogger(TrimLevelLogger.class);

    /**
     * Logs nothing below RUNNING_MODERATE, or from UI_HIDDEN up to just below BACKGROUND.
     */
    public static void logTrimLevel(int trimLevel, String packageName) {
        // RUNNING_MODERATE up to just below UI_HIDDEN means the process is still in the
        // foreground.
        if (trimLevel >= TRIM_MEMORY_RUNNING_MODERATE && trimLevel < TRIM_MEMORY_UI_HIDDEN) {
            // We are running in foreground and system is running low on memory
            LOG.debug("{} is running in foreground and trim level is {}", packageName, trimLevel);
        } else if (trimLevel >= TRIM_MEMORY_BACKGROUND) {
            // The process is in the background LRU list
            LOG.debug("{} is in LRU list and trim level is {}", packageName, trimLevel);
        }
    }
}
