/*
 * Passes bulk uninstall locks to the vendor DevicePackageManager, always using the injected admin
 * component. Disabling uninstallation adds the given packages to the device's disallowed-uninstall
 * list, and enabling removes them.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;
import com.huawei.android.app.admin.DevicePackageManager;

import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;

public class HuaweiApplicationBulkLockManager implements ApplicationBulkLockManager {

    private final DevicePackageManager devicePackageManager;
    private final android.content.ComponentName admin;

    @Inject
    public HuaweiApplicationBulkLockManager(final DevicePackageManager devicePackageManager, @Admin final android.content.ComponentName admin) {
        this.devicePackageManager = devicePackageManager;
        this.admin = admin;
    }

    @Override
    public void disableApplicationsUninstallation(final List<String> applications) {
        devicePackageManager.addDisallowedUninstallPackages(admin, applications);
    }

    @Override
    public void enableApplicationsUninstallation(final List<String> applications) {
        devicePackageManager.removeDisallowedUninstallPackages(admin, applications);
    }

    /**
     * Not one of the overridden operations; returns the disallowed-uninstall list as the device
     * reports it for the admin.
     */
    public List<String> getDisallowedUninstallAppsList() {
        return devicePackageManager.getDisallowedUninstallPackageList(admin);
    }
}
