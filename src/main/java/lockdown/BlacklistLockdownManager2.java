/*
 * Lockdown manager that adds a kiosk step and two skip conditions to BlacklistLockdownManager.
 * Start and enforce both do nothing when the manual blacklist is active or local hard blocking is
 * disabled. Otherwise they hand off to the inherited lockdownManager. When hard blocking is
 * disabled, start locks the home launcher to kiosk instead.
 */
package lockdown;

import app.lockdown3.HomeLauncherManager;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.lockdown.ProfileSwitchException;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.Polling;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

public class BlacklistLockdownManager2 extends BlacklistLockdownManager {
    private final HomeLauncherManager homeLauncherManager;
    private final ManualBlacklistManager manualBlacklistManager;

    /**
     * Every dependency except homeLauncherManager goes to the superclass. manualBlacklistManager
     * is also kept here so the overrides can check whether it is active.
     */
    @Inject
    public BlacklistLockdownManager2(LockdownControl lockdownControl, ManualBlacklistProcessor manualBlacklistProcessor, @Polling ManualBlacklistProcessor manualPollingBlacklistProcessor, ApplicationControlManager applicationControlManager, @Named("allowed Components") List<String> allowedComponentNames, @Named("Blocked Packages") List<String> blockedPackageNames, ApplicationService applicationService, ManualBlacklistManager manualBlacklistManager, LockdownSettingsStore lockdownSettingsStore, StartStoppable startStoppable, HomeLauncherManager homeLauncherManager, LockdownListener lockdownListener) {
        super(lockdownControl, manualBlacklistProcessor, manualPollingBlacklistProcessor, applicationControlManager, allowedComponentNames, blockedPackageNames, applicationService, manualBlacklistManager, lockdownSettingsStore, startStoppable, lockdownListener);
        this.manualBlacklistManager = manualBlacklistManager;
        this.homeLauncherManager = homeLauncherManager;
    }

    /**
     * Worked cases: with hard blocking disabled, the kiosk lock runs and the method returns before
     * lockdownManager.start(). With hard blocking enabled and the manual blacklist active, nothing
     * runs at all. Only when both conditions are false does start() run. The kiosk check comes
     * first so kiosk mode is applied even though the early return follows.
     */
    @Override
    protected void startLockdown() throws ProfileSwitchException {
        if (this.lockdownSettings.isLocalHardBlockingDisabled()) {
            this.homeLauncherManager.lockToKiosk();
        }
        if (this.manualBlacklistManager.isActive() || this.lockdownSettings.isLocalHardBlockingDisabled()) {
            return;
        }
        this.lockdownManager.start();
    }

    /**
     * Uses the same guard as startLockdown but applies no kiosk lock, so repeated enforcement
     * never re-locks the launcher.
     */
    @Override
    protected void enforceLockdown() throws ProfileSwitchException {
        if (this.manualBlacklistManager.isActive() || this.lockdownSettings.isLocalHardBlockingDisabled()) {
            return;
        }
        this.lockdownManager.enforce();
    }
}
