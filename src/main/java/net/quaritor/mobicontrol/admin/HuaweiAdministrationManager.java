/*
 * Extends the default administration manager so that the vendor bulk lock manager's uninstall
 * block list for the admin's own package decides whether a user can remove the admin. Reading
 * falls back to the base class answer when the vendor call throws a runtime exception. Setting
 * wraps such a failure in DeviceAdminException. Activation checks and admin removal still come
 * from the parent.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.HuaweiApplicationBulkLockManager;

import app.policy.AgentConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.install.InstalledChecker;

/**
 * Class that manages Huawei administration state.
 */
public class HuaweiAdministrationManager extends DefaultAdministrationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(HuaweiAdministrationManager.class);

    private final HuaweiApplicationBulkLockManager huaweiApplicationBulkLockManager;

    /**
     * Construct for {@link HuaweiAdministrationManager}.
     *
     * @param context                       application context.
     * @param devicePolicyManager           device policy manager.
     * @param deviceAdmin                   component name of admin manager.
     * @param agentConfiguration            agent configuration
     * @param huaweiApplicationBulkLockManager Huawei application bulk lock manager.
     */
    @Inject
    public HuaweiAdministrationManager(Context context,
                                       DevicePolicyManager devicePolicyManager,
                                       @Admin ComponentName deviceAdmin,
                                       AgentConfiguration agentConfiguration,
                                       HuaweiApplicationBulkLockManager huaweiApplicationBulkLockManager,
                                       InstalledChecker accountListener,
                                       DeviceRootDetector deviceRootDetector) {
        super(context, devicePolicyManager, deviceAdmin, agentConfiguration, accountListener, deviceRootDetector);
        this.huaweiApplicationBulkLockManager = huaweiApplicationBulkLockManager;
    }

    /**
     * Builds a one-element list holding the admin component's package, the form the bulk lock
     * calls take; each call gets a new list.
     */
    private List<String> getPackageNameList() {
        List<String> packageList = new ArrayList<>();
        packageList.add(getDeviceAdmin().getPackageName());
        return packageList;
    }

    @Override
    public boolean isAdminUserRemovable() {
        boolean isRemovable = true;

        try {
            // The admin counts as removable when its package is absent from the disallowed list.
            // For example, a list holding only other packages gives true, and a list containing
            // the admin package gives false.
            isRemovable = !huaweiApplicationBulkLockManager.getDisallowedUninstallAppsList().contains(getDeviceAdmin().getPackageName());
        } catch (RuntimeException e) {
            LOGGER.warn("failed to check", e);
            // On a vendor failure the base class decides, instead of assuming either answer.
            isRemovable = super.isAdminUserRemovable();
        }

        return isRemovable;
    }

    @Override
    public void setAdminRemovable(boolean isRemovable) throws DeviceAdminException {
        LOGGER.debug("- begin");

        try {
            // True enables uninstallation of the admin package and false disables it. Only runtime
            // exceptions are converted; other throwables propagate unchanged.
            if (isRemovable) {
                huaweiApplicationBulkLockManager.enableApplicationsUninstallation(getPackageNameList());
            } else {
                huaweiApplicationBulkLockManager.disableApplicationsUninstallation(getPackageNameList());
            }
        } catch (RuntimeException e) {
            LOGGER.warn("failed to set value", e);
            throw new DeviceAdminException("Failed to set value for device admin user removable", e);
        }
    }
}
