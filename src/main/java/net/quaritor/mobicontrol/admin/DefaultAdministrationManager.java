/*
 * Wraps the platform DevicePolicyManager to report whether the agent's admin component is active
 * and to deactivate it, passing the context, component, configuration, install checker and root
 * detector on to the base class. Runtime failures from the platform are logged. The activity check
 * turns them into false, while removal turns them into a checked DeviceAdminException.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.util2.Preconditions2;

import app.policy.AgentConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.install.InstalledChecker;

/**
 * Default implementation of device admin manager.
 */
@Singleton
public class DefaultAdministrationManager extends BaseAdministrationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultAdministrationManager.class);

    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public DefaultAdministrationManager(Context context,
                                        DevicePolicyManager devicePolicyManager,
                                        @Admin ComponentName deviceAdmin,
                                        AgentConfiguration agentConfiguration,
                                        InstalledChecker accountListener,
                                        DeviceRootDetector deviceRootDetector) {
        super(context, deviceAdmin, agentConfiguration, accountListener, deviceRootDetector);

        Preconditions2.checkNotNullWithMessage(devicePolicyManager, "devicePolicyManager can't be null.");

        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public void disableAdmin() throws DeviceAdminException {

        // Removal is attempted only while the admin is active, so calling this on an inactive
        // admin does nothing. Because isAdminActive returns false on a platform error, such an
        // error also skips removal without an exception.
        if (isAdminActive()) {
            try {
                devicePolicyManager.removeActiveAdmin(getDeviceAdmin());
            } catch (RuntimeException e) {
                LOGGER.warn("Unable to remove admin", e);
                throw new DeviceAdminException("Unable to remove admin", e);
            }
        }
    }

    @Override
    public boolean isAdminActive() {
        try {
            return devicePolicyManager.isAdminActive(getDeviceAdmin());
        } catch (RuntimeException e) {
            LOGGER.warn("Unable to check if admin mode is active", e);
            // A failed check reads as inactive rather than propagating to the caller.
            return false;
        }
    }
}
