/*
 * Extends the lockdown manager so that, once lockdown is entered, changes to the preferred home
 * activity are watched and the kiosk is restored as home. enterLockdown registers a broadcast
 * receiver after the base entry succeeds. cleanupKiosk unregisters that receiver before the base
 * cleanup runs. Between those two calls, each preferred activity change broadcast makes the
 * receiver check whether the kiosk is still active and, if lockdown is on and it is not, lock back
 * to the kiosk.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.feature.PayloadDispatcher;
import app.feature.PayloadExecutor;

import com.google.inject.Inject;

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

import app.lockdown.ProfileSwitchException;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.license.MdmLicenseState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.broadcast.ReceiverRegistrar;

public class Plus71LockdownProcessor extends LockdownManagerImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger(Plus71LockdownProcessor.class);

    //  Receiver to handle process when default home was changed
    private final PreferredActivityChangedReceiver preferredActivityReceiver;
    /**
     * Used for registration with the exported receiver flag.
     */
    private final ReceiverRegistrar receiverRegistrar;
    /**
     * Kept for registering and unregistering the receiver.
     */
    private final Context context;

    @Inject
    public Plus71LockdownProcessor(final Context context, final LockdownSettingsStore lockdownSettingsStore,
                                   final LockdownTrackerManager lockdownTracker, final AdminContext adminContext, final Pipeline pipeline,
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
                                   final LockdownMessageFilter lockdownMessageFilter,
                                   final ReceiverRegistrar receiverRegistrar) {
        super(lockdownSettingsStore, lockdownTracker, adminContext, pipeline, messageBus, htmlProvider, blacklistSource, policyController, pathProvider, scriptStorage,
                licenseState, payloadExecutor, connectivityState, homeLauncherManager, singleAppModeHandler, manualBlacklistManager, payloadDispatcher, lockdownMessageFilter);
        this.context = context;
        // One receiver instance is created per processor and reused, so the same object that was
        // registered can be unregistered later.
        this.preferredActivityReceiver = new PreferredActivityChangedReceiver();
        this.receiverRegistrar = receiverRegistrar;
    }

    /**
     * Enters lockdown and starts watching for changes of the preferred home activity.
     */
    @Override
    public void enterLockdown() throws ProfileSwitchException {
        // Registration happens only after the base entry returns; if it throws a profile switch
        // exception, no receiver is registered.
        super.enterLockdown();

        // The receiver is exported so the system's preferred activity change broadcast can reach
        // it.
        receiverRegistrar.registerReceiver(context, preferredActivityReceiver, new IntentFilter("android.intent.action.ACTION_PREFERRED_ACTIVITY_CHANGED"),
                Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void cleanupKiosk() {
        try {
            // Unregistering goes straight to the context, not through the registrar used for
            // registration.
            context.unregisterReceiver(preferredActivityReceiver);
        } catch (final IllegalArgumentException e) {
            // Cleanup can run when lockdown was never entered, so the receiver may not be
            // registered; the context then throws this exception, which is logged and swallowed so
            // the base cleanup still runs.
            LOGGER.warn("Trying to unregister receiver which is not registered", e);
        }

        // Base cleanup runs last, after the receiver can no longer react and relock the kiosk
        // during teardown.
        super.cleanupKiosk();
    }

    /**
     * Broadcast receiver for handling actions when default home was changed.
     */
    public class PreferredActivityChangedReceiver extends BroadcastReceiverWrapper {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            // The kiosk manager's active state is read as whether the kiosk is still the preferred
            // home.
            boolean isPreferred = kioskManager.isKioskActive();
            // Relocking happens when lockdown is in progress or enabled in settings, and the kiosk
            // is not active; for example, lockdown enabled with the kiosk inactive relocks, while
            // lockdown off leaves a new home in place.
            if ((inLockdownMode.get() || settings.isLockdownEnabled()) && !isPreferred) {
                LOGGER.warn("Preferred activity for home was changed. Try to change it back to KioskActivity.");
                kioskManager.lockToKiosk();
            }
        }
    }
}
