/*
 * Contract for the lockdown controller: apply a kiosk profile, enter, exit or refresh lockdown,
 * handle key-value requests, and report whether the device is locked or in single-app mode.
 * AdminModeGestureReceiver reads isSingleAppMode.
 */
package lockdown;

import app.feature.FeatureException;
import app.feature.PayloadManager;
import app.lockdown.ProfileSwitchException;
import app.util2.KeyValueStore;

public interface LockdownController3 extends PayloadManager {
    void applyProfile(KioskProfile profile) throws ProfileSwitchException;

    void enterLockdown() throws ProfileSwitchException;

    void exitLockdown() throws ProfileSwitchException;

    void refreshLockdown() throws FeatureException;

    void handleRequest(KeyValueStore params) throws FeatureException;

    boolean isLocked();
    boolean isSingleAppMode();
}
