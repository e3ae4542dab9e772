/*
 * Delegates both the query and the update of per-package uninstall blocking to
 * DevicePolicyManager. It always passes the injected admin component as the acting admin.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

public final class AfwApplicationUninstallationBlocker implements ApplicationUninstallationBlocker {
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminName;

    @Inject
    public AfwApplicationUninstallationBlocker(
            DevicePolicyManager devicePolicyManager,
            @Admin ComponentName adminName) {
        this.devicePolicyManager = devicePolicyManager;
        this.adminName = adminName;
    }

    @Override
    public boolean isUninstallBlocked(String packageName) {
        return devicePolicyManager.isUninstallBlocked(adminName, packageName);
    }

    @Override
    public void setUninstallBlocked(String packageName, boolean block) {
        devicePolicyManager.setUninstallBlocked(adminName, packageName, block);
    }
}
