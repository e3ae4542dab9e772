package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.huawei.android.app.admin.DevicePackageManager;

import java.util.Collections;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prevents the uninstallation of applications through the Huawei device package manager's list of
 * packages that may not be uninstalled; installation is not restricted here.
 */
public class HuaweiApplicationLockManager implements ApplicationLockManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(HuaweiApplicationLockManager.class);

    private final DevicePackageManager devicePackageManager;
    private final ComponentName admin;

    @Inject
    public HuaweiApplicationLockManager(final DevicePackageManager devicePackageManager, @Admin final ComponentName admin) {
        this.devicePackageManager = devicePackageManager;
        this.admin = admin;
    }

    @Override
    public void disableApplicationInstallation(final String packageName) {
        LOGGER.debug("not supported: disable installation of {}", packageName);
    }

    @Override
    public void enableApplicationInstallation(final String packageName) {
        LOGGER.debug("not supported: enable installation of {}", packageName);
    }

    @Override
    public void disableApplicationUninstallation(final String packageName) {
        devicePackageManager.addDisallowedUninstallPackages(admin, Collections.singletonList(packageName));
    }

    @Override
    public void enableApplicationUninstallation(final String packageName, final boolean force) {
        devicePackageManager.removeDisallowedUninstallPackages(admin, Collections.singletonList(packageName));
    }
}
