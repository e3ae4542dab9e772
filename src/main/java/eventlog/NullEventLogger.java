package eventlog;

import java.util.Collection;
import java.util.Collections;

/**
 * EventLogger that does absolutely nothing.
 */
public class NullEventLogger implements EventLogger {

    @Override
    public void addListener(EventLogListener listener) {
        // Do nothing
    }

    @Override
    public void removeListener(EventLogListener listener) {
        // Do nothing
    }

    @Override
    public void logErrorFormatted(int resId, Object... pvalues) {
        // Do nothing
    }

    @Override
    public void logWarning(String message) {
        // Do nothing
    }

    @Override
    public void logErrorResource(int resId) {
        // Do nothing
    }

    @Override
    public void logInfoFormatted(int resId, Object... pvalues) {
        // Do nothing
    }

    @Override
    public void logInfoResource(int resId) {
        // Do nothing
    }

    @Override
    public EventLogEntry get(int idx) {
        // Returns null for any index instead of throwing for a missing entry.
        return null;
    }

    @Override
    public Collection<EventLogEntry> getAll() {
        // Always empty, which keeps it consistent with size returning 0.
        return Collections.emptyList();
    }

    @Override
    public void logDebug(String message) {
        // Do nothing
    }

    @Override
    public void logError(String message) {
        // Do nothing
    }

    @Override
    public void logWarningResource(int resId) {
        // Do nothing
    }

    @Override
    public void logWarningFormatted(int resId, Object... pvalues) {
        // Do nothing
    }

    @Override
    public void logInfo(String message) {
        // Do nothing
    }

    @Override
    public void addEntry(EventLogEntry entry) {
        // Do nothing
    }


    @Override
    public int size() {
        // Always 0, since nothing is ever stored.
        return 0;
    }

}
