/*
 * Turns installation and uninstallation of a package on or off by calling the matching setter on
 * the Knox ApplicationPolicy. Each method makes one call and catches RuntimeException, logging it
 * with the package name and returning normally. Callers therefore get no signal that the change
 * did not take effect.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SamsungApplicationLockManager implements ApplicationLockManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungApplicationLockManager.class);
    private final ApplicationPolicy applicationPolicy;

    @Inject
    public SamsungApplicationLockManager(final ApplicationPolicy applicationPolicy) {
        this.applicationPolicy = applicationPolicy;
    }

    @Override
    public void disableApplicationInstallation(final String packageName) {
        try {
            applicationPolicy.setApplicationInstallationDisabled(packageName);
        } catch (final RuntimeException e) {
            LOGGER.error("Unable to disable app installation: {}", packageName, e);
        }
    }

    @Override
    public void disableApplicationUninstallation(final String packageName) {
        try {
            applicationPolicy.setApplicationUninstallationDisabled(packageName);
        } catch (final RuntimeException e) {
            LOGGER.error("Unable to disable app uninstallation: {}", packageName, e);
        }
    }

    @Override
    public void enableApplicationInstallation(final String packageName) {
        try {
            applicationPolicy.setApplicationInstallationEnabled(packageName);
        } catch (final RuntimeException e) {
            LOGGER.error("Unable to enable app installation: {}", packageName, e);
        }
    }

    /**
     * forceResumed has no effect here. The call is the same as for any other enable request, so a
     * caller that passes true gets only the plain enable behaviour.
     */
    @Override
    public void enableApplicationUninstallation(final String packageName, final boolean forceResumed) {
        // forceResumed is skipped on Samsung devices
        try {
            applicationPolicy.setApplicationUninstallationEnabled(packageName);
        } catch (final RuntimeException e) {
            LOGGER.error("Unable to enable app uninstallation: {}", packageName, e);
        }
    }
}
