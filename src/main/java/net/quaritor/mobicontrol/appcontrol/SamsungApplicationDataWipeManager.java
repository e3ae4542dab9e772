package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

/**
 * Clears application data through the Knox application policy.
 */
public class SamsungApplicationDataWipeManager implements ApplicationDataWipeManager {

    private final ApplicationPolicy applicationPolicy;

    @Inject
    public SamsungApplicationDataWipeManager(final ApplicationPolicy applicationPolicy) {
        this.applicationPolicy = applicationPolicy;
    }

    @Override
    public boolean wipeApplicationData(final String packageName) throws ManagerGenericException {
        try {
            return applicationPolicy.wipeApplicationData(packageName);
        } catch (RuntimeException e) {
            throw new ManagerGenericException("Failed to wipe the data of " + packageName, e);
        }
    }
}
