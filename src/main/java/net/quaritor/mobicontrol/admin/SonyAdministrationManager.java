/*
 * Adds Sony enterprise policy control over whether the user can remove the agent's device admin,
 * on top of DefaultAdministrationManager. DevicePolicies expresses this as "deactivation
 * disabled", which is the opposite of "removable". Both methods here therefore invert the flag.
 * Reads fall back to the superclass when DevicePolicies throws. Writes wrap any failure as
 * DeviceAdminException.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.sonymobile.enterprise.DevicePolicies;

import app.policy.AgentConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.install.InstalledChecker;

public final class SonyAdministrationManager extends DefaultAdministrationManager {

    public static final Companion Companion = new Companion();
    private static final Logger LOGGER = LoggerFactory.getLogger(SonyAdministrationManager.class);

    private final DevicePolicies devicePolicies;

    @Inject
    public SonyAdministrationManager(final Context context, final DevicePolicyManager devicePolicyManager, @Admin final ComponentName deviceAdmin, final AgentConfiguration agentConfiguration, final DevicePolicies devicePolicies, final InstalledChecker installedChecker, final DeviceRootDetector deviceRootDetector) {
        super(context, devicePolicyManager, deviceAdmin, agentConfiguration, installedChecker, deviceRootDetector);
        this.devicePolicies = devicePolicies;
    }

    @Override
    public boolean isAdminUserRemovable() {
        boolean deactivationDisabled;
        try {
            // For example, if deactivation is disabled (true), the method returns false, meaning
            // the admin is not user-removable.
            deactivationDisabled = devicePolicies.isDeactivationDisabled(getDeviceAdmin());
        } catch (RuntimeException e) {
            LOGGER.warn("failed to check", e);
            // Only a RuntimeException triggers the fallback to the superclass answer.
            return super.isAdminUserRemovable();
        }
        return !deactivationDisabled;
    }

    @Override
    public void setAdminRemovable(boolean adminRemovable) throws DeviceAdminException {
        Logger logger = LOGGER;
        logger.debug("begin");
        try {
            // For example, setAdminRemovable(true) calls setDeactivationDisabled(admin, false).
            devicePolicies.setDeactivationDisabled(getDeviceAdmin(), !adminRemovable);
        } catch (Throwable e) {
            throw new DeviceAdminException("Failed to set value for device admin user removable", e);
        }
        logger.debug("end");
    }

    /**
     * Companion has a private constructor and no members, so the public static field holds its
     * only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
