package net.quaritor.mobicontrol.appcontrol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Where the platform gives the agent no way to lock applications: every request only logs.
 */
public class NullApplicationLockManager implements ApplicationLockManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(NullApplicationLockManager.class);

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
        LOGGER.debug("not supported: disable uninstallation of {}", packageName);
    }

    @Override
    public void enableApplicationUninstallation(final String packageName, final boolean force) {
        LOGGER.debug("not supported: enable uninstallation of {}", packageName);
    }
}
