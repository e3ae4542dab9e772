/*
 * Puts a usage stats permission check in front of AfwLockdownProcessor's applyPendingLockdown.
 * When Samsung soft blocking is not in local use and local hard blocking is disabled, the
 * permission handler injected as "usage_stats" must report a grant before the pending lockdown is
 * applied. Otherwise its grant() is called and the method returns without applying anything.
 */
package net.quaritor.mobicontrol.lockdown;

import app.feature.PayloadDispatcher;
import app.feature.PayloadExecutor;

import app.lockdown3.HomeLauncherManager;

import app.messagebus.MessageBus;

import app.netinfo.ConnectivityState;

import app.permissions.PermissionHandler;

import app.script.ScriptStorage;

import app.storage2.PathProvider;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import execution.Pipeline;

import app.lockdown.ProfileSwitchException;

import lockdown.LockdownBlacklistSource;
import lockdown.LockdownController;
import lockdown.LockdownMessageFilter;
import lockdown.LockdownTrackerManager;
import lockdown.ManualBlacklistManager;
import lockdown.SingleAppModeHandler;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.license.MdmLicenseState;

public class UsageStatsLockdownManager extends AfwLockdownProcessor {
    private final PermissionHandler usageStatsTracker;

    @Inject
    UsageStatsLockdownManager(LockdownSettingsStore lockdownStorage,
                              LockdownTrackerManager trackerManager,
                              AdminContext adminContext,
                              Pipeline pipeline,
                              MessageBus messageBus,
                              LockdownHtmlProvider htmlProvider,
                              LockdownController lockdownController,
                              LockdownBlacklistSource lockdownBlacklistSource,
                              PathProvider pathProvider,
                              ScriptStorage scriptStorage,
                              MdmLicenseState mdmLicenseState,
                              PayloadExecutor payloadExecutor,
                              ConnectivityState connectivityState,
                              HomeLauncherManager homeLauncherManager,
                              SingleAppModeHandler singleAppModeHandler,
                              ManualBlacklistManager manualBlacklistManager,
                              @Named("usage_stats") PermissionHandler trackerProvider,
                              PayloadDispatcher feature,
                              LockdownMessageFilter lockdownMessageFilter) {
        // The constructor takes the controller before the blacklist source, but the superclass
        // call passes them in the superclass's order, blacklist source first; keep that when
        // adding parameters.
        super(lockdownStorage, trackerManager, adminContext, pipeline, messageBus, htmlProvider,
                lockdownBlacklistSource, lockdownController, pathProvider, scriptStorage, mdmLicenseState,
                payloadExecutor, connectivityState, homeLauncherManager, singleAppModeHandler,
                manualBlacklistManager, feature, lockdownMessageFilter);
        usageStatsTracker = trackerProvider;
    }

    @Override
    public void applyPendingLockdown() throws ProfileSwitchException {
        // The check runs only in this one combination of local flags; with Samsung soft blocking
        // on, or hard blocking not disabled, the superclass runs directly.
        if (!settings.isLocalSamsungSoftBlockingEnabled() && settings.isLocalHardBlockingDisabled()) {
            if (!usageStatsTracker.isGranted()) {
                // Returns without throwing after grant(), so the pending lockdown stays unapplied
                // until a later call finds the permission granted.
                usageStatsTracker.grant();
                return;
            }
        }
        super.applyPendingLockdown();
    }
}
