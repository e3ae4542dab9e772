package app.catalog;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App Catalog failed task preference store
 */
public class FailedTaskPreferences {
    /**
     * Each key is a task id; its int value is that task's failure count.
     */
    private static final String PREFS_NAME = "app-catalog-failed-task-prefs";

    private PreferenceStore prefs;
    private final ValueLookup prefsFactory;

    @Inject
    public FailedTaskPreferences(ValueLookup prefsFactory) {
        this.prefsFactory = prefsFactory;
    }

    /**
     * Lazy creation runs without its own lock. Every caller is synchronized on this instance.
     */
    @SuppressWarnings("NonThreadSafeLazyInitialization")
    private PreferenceStore getPrefs() {
        if (prefs == null) {
            prefs = prefsFactory.resolveDefault(PREFS_NAME);
        }
        return prefs;
    }

    private static PreferenceEditor createEditor() {
        return new PreferenceEditor(false);
    }

    /**
     * Record failed task to the preference store.
     * If task already failed previously it would override failed count for the given task.
     *
     * @param taskId task id to store
     * @param count  failed number count
     */
    public synchronized void recordFailedTask(String taskId, int count) {
        // Overwrites any earlier count; callers supply the new total.
        getPrefs().apply(createEditor().putInt(taskId, count));
    }

    /**
     * Clear failed tasks from preference store.
     */
    public synchronized void clearAll() {
        // Each key is removed through its own apply call.
        for (String taskId : getPrefs().getKeys()) {
            removeFailedTask(taskId);
        }
    }

    /**
     * Return count map of all failed task stored in preference store.
     *
     * @return all failed task count map
     */
    public synchronized Map<String, Integer> getAllFailedTasks() {
        // Returns a copy. Later changes to the store do not show in it, and a key whose value
        // cannot be read reports 0.
        Map<String, Integer> failedTasks = new ConcurrentHashMap<>(getFailedTaskCount());
        for (String taskId : getPrefs().getKeys()) {
            failedTasks.put(taskId, getPrefs().getInt(taskId, 0));
        }
        return failedTasks;
    }

    /**
     * @return failed task count in preference store.
     */
    private int getFailedTaskCount() {
        return getPrefs().getKeys().size();
    }

    /**
     * Remove failed task from the preference store.
     *
     * @param taskId failed task id
     */
    public synchronized void removeFailedTask(String taskId) {
        getPrefs().apply(createEditor().remove(taskId));
    }
}
