/*
 * Enables or disables launching of one application package at a time, choosing between two
 * mechanisms on each call. When the lockdown settings report local hard blocking as disabled, the
 * LG state adapter is used; otherwise the application control manager is used. The setting is
 * re-read on every call, so a change in it takes effect on the next call without rebuilding this
 * object. Exceptions from the control manager are logged and swallowed, so callers get no signal
 * that the launch state did not change.
 */
package lockdown;

import android.annotation.SuppressLint;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;
import net.quaritor.mobicontrol.appcontrol.LgApplicationStateAdapter;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLaunchController {

    private static final Logger LOG = LoggerFactory.getLogger(AppLaunchController.class);

    private final ApplicationControlManager applicationControlManager;
    private final LgApplicationStateAdapter lgApplicationStateAdapter;
    /**
     * Consulted only for the hard-blocking flag that picks the launch mechanism.
     */
    private final LockdownSettingsStore lockdownManager;

    /**
     * @param applicationControlManager controls app launch
     * @param lgApplicationStateAdapter controls app launch on LG devices
     * @param lockdownManager           lockdown settings deciding which of the two is used
     */
    @Inject
    public AppLaunchController(ApplicationControlManager applicationControlManager, LgApplicationStateAdapter lgApplicationStateAdapter,
            LockdownSettingsStore lockdownManager) {
        this.applicationControlManager = applicationControlManager;
        this.lgApplicationStateAdapter = lgApplicationStateAdapter;
        this.lockdownManager = lockdownManager;

    }

    @SuppressLint("VisibleForTests")
    public void disableLaunch(String applicationPackage) {
        if (lockdownManager.isLocalHardBlockingDisabled()) {
            lgApplicationStateAdapter.setApplicationLaunchState(applicationPackage, LgApplicationStateAdapter.ApplicatioLaunchState.DISABLED);
        } else {
            try {
                applicationControlManager.disableApplicationLaunch(applicationPackage);
            } catch (ApplicationControlManagerException e) {
                LOG.warn("Error disabling launch: {}", applicationPackage, e);
            }
        }
    }

    @SuppressLint("VisibleForTests")
    public void enableLaunch(String applicationPackage) {
        // Mirrors disableLaunch with the ENABLED state and enableApplicationLaunch, so if the
        // selection rule changes, both methods must change together.
        if (lockdownManager.isLocalHardBlockingDisabled()) {
            lgApplicationStateAdapter.setApplicationLaunchState(applicationPackage, LgApplicationStateAdapter.ApplicatioLaunchState.ENABLED);
        } else {
            try {
                applicationControlManager.enableApplicationLaunch(applicationPackage);
            } catch (ApplicationControlManagerException e) {
                LOG.warn("Error enabling launcher:{}", applicationPackage, e);
            }
        }
    }
}
