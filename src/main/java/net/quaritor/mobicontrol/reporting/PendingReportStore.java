/*
 * Persists a collection of pending report ids in a preference store as a "count" entry plus
 * entries "id0" to "idN-1". A one-permit semaphore serialises takePendingIds and callables run
 * through runIfUnlocked. savePendingIds writes only while that permit is held, for example from
 * inside a callable passed to runIfUnlocked.
 */
package net.quaritor.mobicontrol.reporting;

import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the ids of reports waiting to be sent, guarded by a single-permit lock.
 */
public class PendingReportStore {
    private static final String PREFS_NAME = "ds_report_waiting"; //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(PendingReportStore.class);
    private final PreferenceStore storage;
    private final Semaphore lock;

    @Inject
    public PendingReportStore(final ValueLookup lookupFactory) {
        this.storage = lookupFactory.resolveDefault(PREFS_NAME);
        this.lock = new Semaphore(1);
    }

    /**
     * Blocks until the permit is free. Any exception from the callable is logged and replaced by
     * defaultValue; the permit is released in every case.
     */
    private <T> T runLocked(final Callable<T> callable, final T defaultValue) {
        lock.acquireUninterruptibly();
        try {
            return callable.call();
        } catch (final Exception e) {
            LOG.error("Failed to run code locked", e);
        } finally {
            lock.release();
        }
        return defaultValue;
    }

    public void clear() {
        storage.commit(new PreferenceEditor(true));
    }

    /**
     * A missing count yields an empty set. Empty strings from missing entries are dropped, and
     * duplicate ids collapse because the result is a HashSet.
     */
    public Collection<String> getPendingIds() {
        final Collection<String> result = new HashSet<>();
        final int size = storage.getInt("count", 0);
        for (int i = 0; i < size; i++) {
            result.add(storage.getString("id" + i, ""));
        }
        result.remove("");
        return result;
    }

    /**
     * Reading and clearing happen under the lock, so another locked operation cannot run between
     * them. On failure an empty set is returned.
     */
    public Collection<String> takePendingIds() {
        return runLocked(new Callable<Collection<String>>() {
            @Override
            public Collection<String> call() {
                final Collection<String> result = getPendingIds();
                clear();
                return result;
            }
        }, Collections.emptySet());
    }

    public boolean isEmpty() {
        return storage.getInt("count", 0) == 0;
    }

    public void savePendingIds(final Collection<String> ids) {
        // When no caller holds the permit, the call does nothing and reports nothing.
        if (lock.availablePermits() == 0) {
            final PreferenceEditor editor = new PreferenceEditor(true);

            editor.putInt("count", ids.size()); //$NON-NLS-1$
            int index = 0;
            for (String id : ids) {
                editor.putString("id" + index, id);
                index++;
            }
            storage.commit(editor);
        }
    }

    /**
     * Never blocks: if the permit is taken, the callable is skipped and false is returned.
     * Exceptions are logged and also give false.
     */
    boolean runIfUnlocked(final Callable<Boolean> callable) {
        boolean processedSuccessfully = false;      // result of the operation was no success by default
        if (lock.tryAcquire()) {
            try {
                processedSuccessfully = callable.call();
            } catch (final Exception e) {
                LOG.error("Exception in callable: ", e);
            } finally {
                lock.release();
            }
        }
        return processedSuccessfully;
    }
}
