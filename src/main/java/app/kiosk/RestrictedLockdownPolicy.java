/*
 * Stricter LockdownPolicy that always reports locked and never allows launches. It allows unlock
 * only when soft blocking and activity suppression are both off and the ManualBlacklistManager is
 * neither active nor enabled.
 */
package app.kiosk;

import com.google.inject.Inject;

import lockdown.ManualBlacklistManager;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

public class RestrictedLockdownPolicy extends LockdownPolicy {

    private final ManualBlacklistManager allowsLaunch;

    @Inject
    public RestrictedLockdownPolicy(LockdownSettingsStore lockdownManager,
                                    ManualBlacklistManager allowsLaunch) {
        super(lockdownManager);
        this.allowsLaunch = allowsLaunch;
    }

    @Override
    public boolean allowsLaunch() {
        return false;
    }

    @Override
    public boolean isUnlockAllowed() {
        // If any one of these four conditions fails, unlock is blocked.
        return !lockdownManager.isAfwSoftBlockingEnabled() &&
                !lockdownManager.isActivitySuppressed() &&
                !allowsLaunch.isActive() &&
                !allowsLaunch.isEnabled();
    }

    @Override
    public boolean isLocked() {
        return true;
    }
}
