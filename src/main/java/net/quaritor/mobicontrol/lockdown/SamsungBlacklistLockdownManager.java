/*
 * Feeds the Samsung soft-blocking state from LockdownSettingsStore to
 * BaseBlacklistLockdownHandler: isEnabled reads the configured flag, isActive reads a local copy,
 * and reset copies the configured value into that local copy.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

import lockdown.LockdownListener;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.SamsungPackageDisabling;

public class SamsungBlacklistLockdownManager extends BaseBlacklistLockdownHandler {
    private final LockdownSettingsStore storage;

    @Inject
    public SamsungBlacklistLockdownManager(@SamsungPackageDisabling ManualBlacklistProcessor manualBlacklistProcessor,
                                           @SamsungPackageDisabling LockdownListener lockdownListener,
                                           LockdownSettingsStore storage) {
        // The processor and listener are the ones bound under the SamsungPackageDisabling
        // qualifier.
        super(manualBlacklistProcessor, lockdownListener);
        this.storage = storage;
    }

    @Override
    public void reset() {
        storage.copySamsungSoftBlockingToLocal();
    }

    @Override
    public boolean isEnabled() {
        return storage.isSamsungSoftBlockingEnabled();
    }

    @Override
    public boolean isActive() {
        return storage.isLocalSamsungSoftBlockingEnabled();
    }
}
