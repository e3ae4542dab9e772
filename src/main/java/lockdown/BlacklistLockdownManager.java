/*
 * Connects the blacklist handling of BlacklistManager to a LockdownControl, a splash screen and a
 * LockdownListener. applyBlacklist starts the controller, stops the splash screen, starts the
 * listener and then applies the profile. clearBlacklist restarts only the listener (end, then
 * start) and reapplies the profile. resetBlacklist removes the profile, enforces through the
 * controller and ends the listener. The ManualBlacklistProcessor used depends on the
 * local-hard-blocking setting.
 */
package lockdown;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Collection;
import java.util.List;

import app.lockdown.ProfileSwitchException;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.Polling;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlacklistLockdownManager extends BlacklistManager {
    private static final Logger LOG = LoggerFactory.getLogger(BlacklistLockdownManager.class);
    /**
     * Protected so subclasses can reach the controller; here it is called only from startLockdown
     * and enforceLockdown.
     */
    protected final LockdownControl lockdownManager;
    private final ManualBlacklistProcessor blacklistProcessor;
    private final ManualBlacklistProcessor pollingBlacklistProcessor;
    private final LockdownListener lockdownRestrictions;
    private final StartStoppable splashScreen;
    private final ApplicationControlManager applicationControlManager;
    /**
     * Also passed to the superclass; kept here so getBlacklistProcessor and subclasses can read
     * the setting.
     */
    protected final LockdownSettingsStore lockdownSettings;

    @Inject
    public BlacklistLockdownManager(
            final LockdownControl lockdownManager,
            final ManualBlacklistProcessor blacklistProcessor,
            @Polling ManualBlacklistProcessor pollingBlacklistProcessor,
            final ApplicationControlManager applicationControlManager,
            @Named("allowed Components") final List<String> allowedComponentNames,
            @Named("Blocked Packages") final List<String> blockedPackageNames,
            final ApplicationService applicationService,
            final ManualBlacklistManager manualBlacklistManager,
            final LockdownSettingsStore lockdownSettings,
            final StartStoppable splashScreen,
            final LockdownListener lockdownRestrictions
    ) {
        super(allowedComponentNames, blockedPackageNames, applicationService, manualBlacklistManager, lockdownSettings);
        this.lockdownManager = lockdownManager;
        this.blacklistProcessor = blacklistProcessor;
        this.pollingBlacklistProcessor = pollingBlacklistProcessor;
        this.applicationControlManager = applicationControlManager;
        this.lockdownSettings = lockdownSettings;
        this.splashScreen = splashScreen;
        this.lockdownRestrictions = lockdownRestrictions;
    }

    /**
     * If removeLockdownProfile or enforceLockdown throws, the listener's onLockdownEnd is skipped
     * and the exception goes up to resetBlacklist.
     */
    private void stopRestrictions() throws ProfileSwitchException {
        LOG.debug("begin stopping lockdown restrictions");
        removeLockdownProfile();
        enforceLockdown();
        lockdownRestrictions.onLockdownEnd();
        LOG.debug("end stopping lockdown restrictions");
    }

    /**
     * Does not touch the controller: cycling the listener end-then-start reapplies its
     * restrictions before the profile is applied again.
     */
    @Override
    public void clearBlacklist(KioskProfile profile) {
        LOG.debug("begin refreshing lockdown restrictions");
        lockdownRestrictions.onLockdownEnd();
        lockdownRestrictions.onLockdownStart();
        applyLockdownProfile(profile);
        LOG.debug("end refreshing lockdown restrictions");
    }

    @Override
    public void applyBlacklist(KioskProfile profile) throws ProfileSwitchException {
        LOG.debug("begin applying lockdown restrictions");
        // A ProfileSwitchException from startLockdown propagates at once, leaving the splash
        // screen running and the listener not started.
        startLockdown();
        LOG.debug("splashScreenLockdownManager.unlockScreen()");
        splashScreen.stop();
        lockdownRestrictions.onLockdownStart();
        applyLockdownProfile(profile);
        LOG.debug("end applying lockdown restrictions");
    }

    @Override
    public void resetBlacklist(KioskProfile profile) {
        // Any Exception from stopping is logged and swallowed, so it does not reach the caller;
        // the profile argument is not used.
        try {
            stopRestrictions();
        } catch (Exception ex) {
            LOG.error("failed to stop restrictions!", ex);
        }
    }

    @Override
    protected void onComponentsUpdated(Collection<String> newAllowedComponents) {
        // Each component is enabled on its own; a failure is logged and the loop moves on to the
        // next one.
        for (String newAllowedComponent : newAllowedComponents) {
            try {
                applicationControlManager.enableApplicationLaunch(newAllowedComponent);
            } catch (ApplicationControlManagerException e) {
                LOG.error("Failed to disable app!", e);
            }
        }
    }

    @Override
    protected ManualBlacklistProcessor getBlacklistProcessor() {
        // The setting is queried on every call rather than once at construction.
        if (lockdownSettings.isLocalHardBlockingDisabled()) {
            return pollingBlacklistProcessor;
        }

        return blacklistProcessor;
    }

    /**
     * Protected hooks around the controller, so subclasses can change how lockdown is started or
     * enforced.
     */
    protected void startLockdown() throws ProfileSwitchException {
        lockdownManager.start();
    }

    protected void enforceLockdown() throws ProfileSwitchException {
        lockdownManager.enforce();
    }
}
