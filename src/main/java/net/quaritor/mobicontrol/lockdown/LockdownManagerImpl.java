/*
 * Passes every injected dependency unchanged to AfwLockdownProcessor and widens the condition
 * under which lock task mode is allowed.
 */
package net.quaritor.mobicontrol.lockdown;

import app.feature.PayloadDispatcher;
import app.feature.PayloadExecutor;

import app.lockdown3.HomeLauncherManager;

import app.messagebus.MessageBus;

import app.netinfo.ConnectivityState;

import app.script.ScriptStorage;

import app.storage2.PathProvider;

import com.google.inject.Inject;

import execution.Pipeline;

import lockdown.LockdownBlacklistSource;
import lockdown.LockdownController;
import lockdown.LockdownMessageFilter;
import lockdown.LockdownTrackerManager;
import lockdown.ManualBlacklistManager;
import lockdown.SingleAppModeHandler;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.license.MdmLicenseState;

public class LockdownManagerImpl extends AfwLockdownProcessor {

    @Inject
    LockdownManagerImpl(LockdownSettingsStore lockdownStorage,
                        LockdownTrackerManager trackerManager,
                        AdminContext adminContext,
                        Pipeline pipeline,
                        MessageBus messageBus,
                        LockdownHtmlProvider htmlProvider,
                        LockdownBlacklistSource lockdownBlacklistSource,
                        LockdownController lockdownController,
                        PathProvider pathProvider,
                        ScriptStorage scriptStorage,
                        MdmLicenseState licenseState,
                        PayloadExecutor payloadExecutor,
                        ConnectivityState connectivityState,
                        HomeLauncherManager homeLauncherManager,
                        SingleAppModeHandler singleAppModeHandler,
                        ManualBlacklistManager manualBlacklistManager,
                        PayloadDispatcher payloadDispatcher,
                        LockdownMessageFilter lockdownMessageFilter)
    {
        // Arguments follow the superclass's parameter order, with the blacklist source before the
        // controller; keep that order when parameters change.
        super(lockdownStorage, trackerManager, adminContext, pipeline, messageBus, htmlProvider,
                lockdownBlacklistSource, lockdownController, pathProvider, scriptStorage, licenseState,
                payloadExecutor, connectivityState, homeLauncherManager, singleAppModeHandler,
                manualBlacklistManager, payloadDispatcher, lockdownMessageFilter);
    }

    @Override
    protected boolean isLockTaskAllowed() {
        // Allowed as soon as the inherited settings report status bar expansion as disabled, in
        // which case the superclass check is not evaluated at all; otherwise the superclass alone
        // decides.
        return settings.isStatusBarExpansionDisabled() || super.isLockTaskAllowed();
    };

}
