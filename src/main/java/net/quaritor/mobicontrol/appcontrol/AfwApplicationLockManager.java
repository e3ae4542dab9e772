package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android Enterprise: uninstallation is blocked and allowed through the device policy manager
 * (AfwAppUninstallBlockManager, which keeps a system Chrome blocked unless forced). The platform
 * gives the owner no per-package installation block, so installation requests are only logged.
 */
public class AfwApplicationLockManager implements ApplicationLockManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwApplicationLockManager.class);

    private final AfwAppUninstallBlockManager uninstallBlockManager;

    @Inject
    public AfwApplicationLockManager(AfwAppUninstallBlockManager uninstallBlockManager) {
        this.uninstallBlockManager = uninstallBlockManager;
    }

    @Override
    public void disableApplicationInstallation(String packageName) {
        LOGGER.debug("Installation blocking of {} is not supported", packageName);
    }

    @Override
    public void enableApplicationInstallation(String packageName) {
        LOGGER.debug("Installation blocking of {} is not supported", packageName);
    }

    @Override
    public void disableApplicationUninstallation(String packageName) {
        uninstallBlockManager.setUninstallBlocked(packageName, true);
    }

    @Override
    public void enableApplicationUninstallation(String packageName, boolean force) {
        uninstallBlockManager.setUninstallBlocked(packageName, false, force);
    }
}
