/*
 * Debounces values passed to ToastManager.show: one instance per injector remembers the last value
 * shown and when it was shown, and both update methods are synchronized so the check and the
 * update happen together.
 */
package app.featurecontrol;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import strings.StringKey;
import strings.StringRetriever;
import toast.ToastManager;

/**
 * Passes a value on to the settings store and remembers it; the same value passed again within
 * {@link #WINDOW_MILLIS} of the last update is ignored.
 */
@Singleton public class TimedValueCache {
    static final int WINDOW_MILLIS = 2000;

    private final StringRetriever eventLogger;
    private final ToastManager settingsStore;

    private String lastValue;
    private long lastUpdated;

    @Inject public TimedValueCache(final ToastManager settingsStore, final StringRetriever eventLogger) {
        this.settingsStore = settingsStore;
        this.eventLogger   = eventLogger;
        // This is only a start time; because lastValue is still null, the first updateValue always
        // shows.
        this.lastUpdated   = System.currentTimeMillis();
    }

    private boolean isRecent(final String value) {
        // newValue must be non-null because equals is called on it; for example, "a" is shown at
        // t=0, "a" at t=1500 is skipped, and "a" at t=2100 shows again, since a skip does not move
        // lastUpdated.
        return value.equals(lastValue) && (System.currentTimeMillis() - lastUpdated < WINDOW_MILLIS);
    }

    public String getValue() {
        return lastValue == null ? "" : lastValue;
    }

    public synchronized void updateFromEvent(StringKey configKey) {
        updateValue(eventLogger.retrieve(configKey));
    }

    public synchronized void updateValue(String newValue) {
        if (!isRecent(newValue)) {
            settingsStore.show(newValue);
            lastValue       = newValue;
            lastUpdated     = System.currentTimeMillis();
        }
    }
}
