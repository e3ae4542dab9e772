/*
 * Declares leveled event logging from plain text or Android string resources, together with
 * listener registration and indexed reads of stored entries.
 */
package eventlog;

import java.util.Collection;

/**
 * Interface defining event logging functionality.
 */
public interface EventLogger {
    public abstract void addListener(EventLogListener listener);

    public abstract void removeListener(EventLogListener listener);

    public abstract void logErrorFormatted(int resId, Object... pvalues);

    public abstract void logWarning(String message);

    public abstract void logErrorResource(int resId);

    public abstract void logInfoFormatted(int resId, Object... pvalues);

    public abstract void logInfoResource(int resId);

    public abstract EventLogEntry get(int idx);

    public abstract Collection<EventLogEntry> getAll();

    public abstract void logDebug(String message);

    public abstract void logError(String message);

    public abstract void logWarningResource(int resId);

    public abstract void logWarningFormatted(int resId, Object... pvalues);

    public abstract void logInfo(String message);

    /**
     * Unlike the log methods, this takes an entry that is already built, so the entry keeps its
     * own timestamp and zone.
     */
    public abstract void addEntry(EventLogEntry entry);

    public abstract int size();
}
