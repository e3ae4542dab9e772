/*
 * Installs a package that already exists on the device into the current user by calling
 * DevicePolicyManager.installExistingPackage on behalf of the injected admin component. Any
 * failure becomes a false result.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cope90ExistingApplicationManager implements CopeExistingApplicationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(Cope90ExistingApplicationManager.class);
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName deviceAdmin;

    @Inject
    public Cope90ExistingApplicationManager(final DevicePolicyManager devicePolicyManager,
                                            @Admin final ComponentName deviceAdmin) {
        this.devicePolicyManager = devicePolicyManager;
        this.deviceAdmin = deviceAdmin;
    }

    @Override
    public boolean installExistingPackage(final String packageName) {
        boolean isInstalled;
        // Any exception from the platform call is logged and reported as false instead of
        // propagating, for example a SecurityException when the admin lacks the required role.
        // Callers therefore only ever see the boolean.
        try {
            isInstalled = devicePolicyManager.installExistingPackage(deviceAdmin, packageName);
        } catch (Exception e) {
            isInstalled = false;
            LOGGER.error("Failed to install existing app for user", e);
        }
        return isInstalled;
    }
}
