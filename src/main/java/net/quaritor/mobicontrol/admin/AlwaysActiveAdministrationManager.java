/*
 * DeviceAdministrationManager that always reports the admin active and allows silent activation.
 * disableAdmin does nothing, and only the root check is delegated, to DeviceRootDetector.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class AlwaysActiveAdministrationManager implements DeviceAdministrationManager {
    private final DeviceRootDetector deviceRootDetector;

    @Inject
    public AlwaysActiveAdministrationManager(DeviceRootDetector deviceRootDetector) {
        this.deviceRootDetector = deviceRootDetector;
    }

    @Override
    public boolean isAdminActive() {
        return true;
    }

    @Override
    public boolean isDeviceRooted() {
        // The only answer here not fixed in advance; it comes from the injected detector on each
        // call.
        return deviceRootDetector.isDeviceRooted();
    }

    @Override
    public boolean shouldActivateSilently() {
        return true;
    }

    @Override
    public void disableAdmin() throws DeviceAdminException {
        // Nothing to disable: this admin is always active
    }
}
