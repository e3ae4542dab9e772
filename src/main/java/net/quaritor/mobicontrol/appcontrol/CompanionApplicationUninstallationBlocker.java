/*
 * Passes uninstall-block queries and changes straight to DevicePolicyManager with a null admin
 * component. The platform accepts null when the caller acts as a delegate rather than as the admin
 * itself.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.admin.DevicePolicyManager;

import com.google.inject.Inject;

public final class CompanionApplicationUninstallationBlocker implements ApplicationUninstallationBlocker {
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public CompanionApplicationUninstallationBlocker(DevicePolicyManager devicePolicyManager) {
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public boolean isUninstallBlocked(String packageName) {
        return devicePolicyManager.isUninstallBlocked(null, packageName);
    }

    @Override
    public void setUninstallBlocked(String packageName, boolean blocked) {
        devicePolicyManager.setUninstallBlocked(null, packageName, blocked);
    }
}
