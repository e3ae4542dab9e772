/*
 * Samsung variant of the blacklist lockdown handler. Its enabled, active and reset answers come
 * from the Samsung soft blocking flags in the lockdown settings store. The policy flag decides
 * isEnabled and the local copy decides isActive. The base class stamps that local isActive value
 * onto each applied profile.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

import lockdown.LockdownListener;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.SamsungPackageDisabling;

/**
 * Lockdown package disabling for Samsung devices
 */
public class SamsungLockdownPackageDisabling extends BaseBlacklistLockdownHandler {

    private final LockdownSettingsStore lockdownStorage;

    /**
     * Both the processor and the listener are the Samsung-qualified bindings.
     */
    @Inject
    SamsungLockdownPackageDisabling(@SamsungPackageDisabling final ManualBlacklistProcessor blacklistProcessor, @SamsungPackageDisabling final LockdownListener packageDisablingHelper,
                                    final LockdownSettingsStore lockdownStorage) {
        super(blacklistProcessor, packageDisablingHelper);
        this.lockdownStorage = lockdownStorage;
    }

    @Override
    public void reset() {
        // Reset refreshes the local Samsung soft blocking copy from the policy value rather than
        // clearing it.
        lockdownStorage.copyAfwSamsungToLocal();
    }

    @Override
    public boolean isEnabled() {
        // Reads the policy value, which can differ from the local value returned by isActive until
        // reset copies it over.
        return lockdownStorage.isAfwSamsungSoftBlockingEnabled();
    }

    @Override
    public boolean isActive() {
        return lockdownStorage.isLocalAfwSamsungSoftBlockingEnabled();
    }
}
