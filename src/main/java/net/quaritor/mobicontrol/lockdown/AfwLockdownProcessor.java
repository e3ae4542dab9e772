/*
 * Adjusts the licensed lockdown feature to the local hard blocking flag kept in the settings
 * store. The flag takes effect at three points. It marks the device for an extra check while the
 * local value differs from the policy value. It pins the home screen to the kiosk when set. It
 * lets the kiosk be required even when the base class would not require it. On a device mode reset
 * the policy value is copied back into the local flag once the base reset has run.
 */
package net.quaritor.mobicontrol.lockdown;

import app.feature.PayloadDispatcher;
import app.feature.PayloadExecutor;

import execution.Pipeline;

import app.script.ScriptStorage;
import app.storage2.PathProvider;
import app.lockdown3.HomeLauncherManager;
import app.messagebus.MessageBus;
import app.netinfo.ConnectivityState;

import lockdown.LockdownBlacklistSource;
import lockdown.LockdownController;
import lockdown.LockdownMessageFilter;
import lockdown.LockdownTrackerManager;
import lockdown.ManualBlacklistManager;
import lockdown.SingleAppModeHandler;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.license.MdmLicenseState;

/**
 * Licensed lockdown processor that follows the local hard blocking state.
 */
public abstract class AfwLockdownProcessor extends LicensedLockdownFeature {

    /**
     * Package-private, so only classes in this package can subclass it; every dependency is passed
     * unchanged to the licensed base feature.
     */
    AfwLockdownProcessor(final LockdownSettingsStore lockdownSettingsStore, final LockdownTrackerManager lockdownTracker,
                         final AdminContext adminContext,
                         final Pipeline pipeline,
                         final MessageBus messageBus,
                         final LockdownHtmlProvider htmlProvider,
                         final LockdownBlacklistSource blacklistSource,
                         final LockdownController policyController,
                         final PathProvider pathProvider,
                         final ScriptStorage scriptStorage,
                         final MdmLicenseState licenseState,
                         final PayloadExecutor payloadExecutor,
                         final ConnectivityState connectivityState,
                         final HomeLauncherManager homeLauncherManager,
                         final SingleAppModeHandler singleAppModeHandler,
                         final ManualBlacklistManager manualBlacklistManager,
                         final PayloadDispatcher payloadDispatcher,
                         final LockdownMessageFilter lockdownMessageFilter) {
        super(lockdownSettingsStore, lockdownTracker, adminContext, pipeline, messageBus, htmlProvider, blacklistSource, policyController, pathProvider, scriptStorage, licenseState,
                payloadExecutor, connectivityState, homeLauncherManager, singleAppModeHandler, manualBlacklistManager, payloadDispatcher, lockdownMessageFilter);
    }

    /**
     * An extra check is required exactly when the local copy of the hard blocking flag and the
     * policy value disagree, for example local true and policy false; when both match no extra
     * work is signalled.
     */
    @Override
    protected boolean isAdditionalCheckRequired() {
        return settings.isLocalHardBlockingDisabled() != settings.isHardBlockingDisabled();
    }

    @Override
    protected void ensureKioskStarted() {
        // The base start must run first so the kiosk exists before it is made the locked home.
        super.ensureKioskStarted();

        // Only the local flag is consulted here, not the policy value, so a local override alone
        // decides whether the kiosk is locked in.
        if (settings.isLocalHardBlockingDisabled()) {
            kioskManager.lockToKiosk();
        }
    }

    @Override
    protected boolean isKioskRequired() {
        // The kiosk becomes required by this rule only if the kiosk manager can set the preferred
        // home and the local flag is set; otherwise the base decision stands.
        return super.isKioskRequired() || (kioskManager.canSetPreferredHome() && settings.isLocalHardBlockingDisabled());
    }

    @Override
    protected void resetDeviceMode() {
        // The base reset runs before the copy, so the local flag is refreshed from the policy
        // value only after the rest of the device mode has been reset.
        super.resetDeviceMode();
        settings.copyHardBlockingToLocal();
    }
}
