package app.kioskmode;

import android.app.ActivityManager;

import com.google.inject.Inject;

/**
 * Whether the platform's kiosk feature (lock task mode) holds the device at the moment.
 */
public class KioskChecker {
    private final ActivityManager activityManager;

    @Inject
    public KioskChecker(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    public boolean isKioskFeatureEnabled() {
        return activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }
}
