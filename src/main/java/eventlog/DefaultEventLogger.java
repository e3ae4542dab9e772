/*
 * Keeps an in-memory event log, ordered newest first and capped at 2000 entries, and tells
 * registered listeners about each new entry. Each log method stamps its text with the current time
 * and the time-sync manager's zone; the resource variants resolve an Android string first. Every
 * path ends in addEntry, which inserts under the logger's own lock and then notifies listeners
 * under the listener set's lock. Reads lock the logger, and getAll returns a copy.
 */
package eventlog;

import static eventlog.EventLogType.EVENT_LOG_DEBUG;
import static eventlog.EventLogType.EVENT_LOG_ERROR;
import static eventlog.EventLogType.EVENT_LOG_INFO;
import static eventlog.EventLogType.EVENT_LOG_WARNING;

import android.content.Context;

import com.google.inject.Inject;

import app.timesync.TimeSyncManager;
import app.util2.Preconditions2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Default implementation of the EventLogger interface.
 */
public class DefaultEventLogger implements EventLogger {
    /**
     * After an insert pushes the count above this, the oldest entries at the tail are dropped.
     */
    private static final int MAX_ENTRIES = 2000;

    private final List<EventLogEntry> entries;

    private final Set<EventLogListener> listeners;
    private final Context context;
    private final TimeSyncManager timeZoneProvider;

    @Inject
    public DefaultEventLogger(Context context, TimeSyncManager timeZoneProvider) {
        this.context = context;
        this.timeZoneProvider = timeZoneProvider;
        entries = new LinkedList<>();
        listeners = new HashSet<>();
    }

    private void log(EventLogType type, String text) {
        EventLogEntry entry = new EventLogEntry(type, new Date(), timeZoneProvider.getTimeZone(), text);
        addEntry(entry);
    }

    /**
     * The scan stops at the first entry strictly older than the new one, so the new entry lands
     * after any entries with the same time. For example, timestamps [10, 8, 5] plus a new 8 give
     * [10, 8, new 8, 5].
     */
    private synchronized void insertEntry(EventLogEntry entry) {
        // entries are kept newest first
        int idx = 0;
        for (EventLogEntry e : entries) {
            if (e.getTimestamp().compareTo(entry.getTimestamp()) < 0)
                break;
            idx++;
        }
        entries.add(idx, entry);

        // This removes the last index while the size exceeds the cap. With 2001 entries, index
        // 2000 is removed, then i becomes 1999 and the loop ends.
        for (int i = entries.size(); --i >= MAX_ENTRIES; i = entries.size()) {
            entries.remove(i);
        }
    }

    /**
     * Notifies all listeners that a new log entry is added.
     */
    private void notifyListeners(EventLogEntry entry) {
        // Callbacks run while the set is locked and being iterated, so a listener must not add or
        // remove listeners from inside onEntryLogged.
        synchronized (listeners) {
            for (EventLogListener listener : listeners) {
                if(listener != null) {
                    listener.onEntryLogged(entry);
                }
            }
        }
    }

    @Override
    public void addListener(EventLogListener listener) {
        // Null listeners are rejected here, before they can reach the set.
        Preconditions2.checkNotNullWithMessage(listener, "listener parameter can't be null.");
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(EventLogListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void logErrorFormatted(int resId, Object... pvalues) {
        // The resource is formatted with the arguments and then goes through logError, so it
        // follows the same path as plain text.
        logError(context.getResources().getString(resId, pvalues));
    }

    @Override
    public void logWarning(String message) {
        log(EVENT_LOG_WARNING, message);
    }

    @Override
    public void logErrorResource(int resId) {
        log(EVENT_LOG_ERROR, context.getString(resId));
    }

    @Override
    public void logInfoFormatted(int resId, Object... pvalues) {
        logInfo(context.getResources().getString(resId, pvalues));
    }

    @Override
    public void logInfoResource(int resId) {
        log(EVENT_LOG_INFO, context.getString(resId));
    }

    @Override
    public synchronized EventLogEntry get(int idx) {
        // Index 0 is the newest entry; an index outside 0 to size()-1 throws from the list.
        return entries.get(idx);
    }

    @Override
    public synchronized Collection<EventLogEntry> getAll() {
        return new ArrayList<>(entries);
    }

    @Override
    public void logDebug(String message) {
        log(EVENT_LOG_DEBUG, message);
    }

    @Override
    public void logError(String message) {
        log(EVENT_LOG_ERROR, message);
    }

    @Override
    public void logWarningResource(int resId) {
        log(EVENT_LOG_WARNING, context.getString(resId));
    }

    @Override
    public void logWarningFormatted(int resId, Object... pvalues) {
        logWarning(context.getResources().getString(resId, pvalues));
    }

    @Override
    public void logInfo(String entryText) {
        log(EVENT_LOG_INFO, entryText);
    }

    @Override
    public void addEntry(EventLogEntry entry) {
        // The entry is stored before listeners are called, and the notification happens outside
        // the logger's lock.
        insertEntry(entry);
        notifyListeners(entry);
    }

    /**
     * Clearing the entries does not notify listeners.
     */
    public synchronized void clear() {
        entries.clear();
    }

    @Override
    public synchronized int size() {
        return entries.size();
    }
}
