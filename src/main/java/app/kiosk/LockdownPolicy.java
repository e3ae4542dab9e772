/*
 * Answers lockdown questions from LockdownSettingsStore flags, and subclasses such as
 * RestrictedLockdownPolicy override those answers. This base always allows launches and never
 * allows unlock. It counts as locked when either the system bar is hidden or status bar expansion
 * is disabled.
 */
package app.kiosk;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

public class LockdownPolicy {

    /**
     * Package-visible so that subclasses can read further settings.
     */
    final LockdownSettingsStore lockdownManager;

    @Inject
    public LockdownPolicy(LockdownSettingsStore lockdownManager) {
        this.lockdownManager = lockdownManager;
    }

    private boolean isKioskActive() {
        return lockdownManager.isStatusBarExpansionDisabled();
    }

    private boolean isDeviceLocked() {
        return lockdownManager.isHideSystemBar();
    }

    public String getLockdownMode() {
        return lockdownManager.getOrientation();
    }

    public boolean allowsLaunch() {
        return true;
    }

    public boolean isUnlockAllowed() {
        return false;
    }

    public boolean isPolicyEnforced() {
        return lockdownManager.isUseFullscreen();
    }

    public boolean isLocked() {
        return isDeviceLocked() || isKioskActive();
    }

}
