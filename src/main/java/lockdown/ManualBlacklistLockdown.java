/*
 * Manual blacklist policy that adds starting and stopping of the lockdown control to the inherited
 * blacklist manager. After the parent applies a profile, it starts the lockdown control when local
 * hard blocking is disabled. After the parent resets, it stops the control under the same
 * condition. Every constructor argument goes straight to the parent, and the class keeps no state
 * of its own.
 */
package lockdown;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.Polling;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.lockdown3.HomeLauncherManager;
import app.lockdown.ProfileSwitchException;

/**
 * Manual blacklist lockdown policy.
 */
public class ManualBlacklistLockdown extends BlacklistLockdownManager2 {
    private static final Logger LOG = LoggerFactory.getLogger(ManualBlacklistLockdown.class);

    @Inject
    public ManualBlacklistLockdown(final LockdownControl lockdownControl,
                                   final ManualBlacklistProcessor blacklistProcessor,
                                   final @Polling ManualBlacklistProcessor pollingBlacklistProcessor,
                                   final ApplicationControlManager applicationControlManager,
                                   @Named("allowed Components") final List<String> allowedComponentsSet,
                                   @Named("Blocked Packages") final List<String> blockedPackagesSet,
                                   final ApplicationService applicationService,
                                   final ManualBlacklistManager manualBlacklistManager,
                                   final LockdownSettingsStore lockdownStorage,
                                   final StartStoppable taskSwitchBlocker,
                                   final HomeLauncherManager homeLauncherManager,
                                   final LockdownListener lockdownListener) {
        super(lockdownControl,
                blacklistProcessor,
                pollingBlacklistProcessor,
                applicationControlManager,
                allowedComponentsSet,
                blockedPackagesSet,
                applicationService,
                manualBlacklistManager,
                lockdownStorage,
                taskSwitchBlocker,
                homeLauncherManager,
                lockdownListener);
    }

    @Override
    public void applyBlacklist(KioskProfile newBlacklist) throws ProfileSwitchException {
        // The parent's apply runs first; if it throws, the lockdown control is not started.
        super.applyBlacklist(newBlacklist);

        // When local hard blocking is enabled, nothing beyond the parent's apply runs.
        if (lockdownSettings.isLocalHardBlockingDisabled()) {
            // A ProfileSwitchException from start reaches the caller, unlike the stop failure in
            // resetBlacklist.
            lockdownManager.start();
        }
    }

    @Override
    public void resetBlacklist(KioskProfile newBlacklist) {
        // The parent reset runs before the stop, outside the try, so an unchecked exception from
        // it is not caught here.
        super.resetBlacklist(newBlacklist);

        // Failures from stop are caught and logged, so resetBlacklist never throws to its
        // caller.
        try {
            // The setting is read again at reset time, so its value then, not at apply time,
            // decides whether stop runs.
            if (lockdownSettings.isLocalHardBlockingDisabled()) {
                lockdownManager.stop();
            }
        } catch (Exception ex) {
            LOG.error("failed to stop restrictions!", ex);
        }
    }
}
