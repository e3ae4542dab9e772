package app.permissions;

import com.google.inject.Inject;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

/**
 * Stores device enrollment status, currently only enrollment time.
 */
@Subscriber
public class EnrollmentStatus {
    private static final String PREFS_NAME = "enroll-status-prefs";
    private static final String KEY_ENROLL_TIME = "enrollTime";

    private final PreferenceStore preferences;

    @Inject
    public EnrollmentStatus(ValueLookup valueLookup) {
        this.preferences = valueLookup.resolveDefault(PREFS_NAME);
    }

    /**
     * Get the time in milliseconds when this device was enrolled. Return 0 if this device has not been enrolled.
     */
    public synchronized long getEnrollTime() {
        // 0 means no enrollment has been recorded.
        return preferences.getLong(KEY_ENROLL_TIME, 0);
    }

    /**
     * Each enrollment message overwrites the stored time, so the latest event wins. It is
     * synchronized with the getter.
     */
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK"),
            @Subscription("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE")
    })
    public synchronized void recordEnrollTime() {
        // Wall-clock time in milliseconds.
        preferences.apply(new PreferenceEditor(false).putLong(KEY_ENROLL_TIME, System.currentTimeMillis()));
    }
}
