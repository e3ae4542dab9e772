package app.remotecontrol;

import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

/**
 * Counts remote-control detections that started and never finished (the process died in the
 * vendor's screen code). Past the limit, remote control is no longer safe to start.
 */
public class RcDetectionCounter {
    private static final String STORE = "rc_detection";
    private static final String COUNTER_KEY = "failed_detections";
    private static final int MAX_FAILED_DETECTIONS = 3;

    private final PreferenceStore preferences;

    @Inject
    public RcDetectionCounter(ValueLookup storage) {
        this.preferences = storage.resolveDefault(STORE);
    }

    public boolean isRcSafe() {
        return preferences.getInt(COUNTER_KEY, 0) < MAX_FAILED_DETECTIONS;
    }

    public void incrementCounter() {
        preferences.applyEdits(new PreferenceEditor(false).putInt(COUNTER_KEY, preferences.getInt(COUNTER_KEY, 0) + 1));
    }

    public void resetCounter() {
        preferences.applyEdits(new PreferenceEditor(false).remove(COUNTER_KEY));
    }
}
