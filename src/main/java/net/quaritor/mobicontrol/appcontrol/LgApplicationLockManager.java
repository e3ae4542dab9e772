package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;
import com.lge.mdm.config.LGMDMApplicationState;

/**
 * Allows or prevents the installation and uninstallation of applications through the LG MDM
 * application states: 1 allows, 2 blocks.
 */
public class LgApplicationLockManager implements ApplicationLockManager {
    static final int ALLOWED = 1;
    static final int BLOCKED = 2;

    private final LgApplicationStateAdapter stateAdapter;

    @Inject
    public LgApplicationLockManager(final LgApplicationStateAdapter stateAdapter) {
        this.stateAdapter = stateAdapter;
    }

    private void setInstallation(final String packageName, final int value) {
        final LGMDMApplicationState state = stateAdapter.findOrCreateStateByPackageName(packageName);
        state.setAllowInstallation(value);
        stateAdapter.saveApplicationState(state);
    }

    private void setUninstallation(final String packageName, final int value) {
        final LGMDMApplicationState state = stateAdapter.findOrCreateStateByPackageName(packageName);
        state.setAllowUninstallation(value);
        stateAdapter.saveApplicationState(state);
    }

    @Override
    public void disableApplicationInstallation(final String packageName) {
        setInstallation(packageName, BLOCKED);
    }

    @Override
    public void enableApplicationInstallation(final String packageName) {
        setInstallation(packageName, ALLOWED);
    }

    @Override
    public void disableApplicationUninstallation(final String packageName) {
        setUninstallation(packageName, BLOCKED);
    }

    @Override
    public void enableApplicationUninstallation(final String packageName, final boolean force) {
        setUninstallation(packageName, ALLOWED);
    }
}
