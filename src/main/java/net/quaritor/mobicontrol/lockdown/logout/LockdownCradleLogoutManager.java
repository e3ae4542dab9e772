/*
 * Logs the kiosk user out automatically when the device is placed in a desk dock, if the lockdown
 * settings ask for it. activate registers a receiver for dock broadcasts when the setting is on
 * and a kiosk user is logged in, and deactivate removes it. Each received event goes through
 * handleDockEvent. The first event after a new registration is dropped through skipDockEvent;
 * later desk-dock events call the post-authentication handler, and a successful logout removes the
 * receiver.
 */
package net.quaritor.mobicontrol.lockdown.logout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import lockdown.auth.LockdownPostAuthenticationHandler;
import lockdown.auth.LockdownReason;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LockdownCradleLogoutManager {

    public static final Companion companion = new Companion();
    private static final Logger LOG = LoggerFactory.getLogger(LockdownCradleLogoutManager.class);
    private final Context context;
    private final LockdownPostAuthenticationHandler lockdownPostAuthHandler;
    private final ReceiverRegistrar receiverRegistrar;
    private final LockdownSettingsStore lockdownStorage;
    /**
     * True while cradleReceiver is registered; it prevents registering twice and unregistering a
     * receiver that is not registered.
     */
    private boolean cradleEventRegistered;
    private boolean cradleLogoutActive;
    private boolean skipDockEvent;
    private final BroadcastReceiver cradleReceiver;


    @Inject
    public LockdownCradleLogoutManager(Context context, ReceiverRegistrar receiverRegistrar, LockdownSettingsStore lockdownStorage, LockdownPostAuthenticationHandler lockdownPostAuthenticationHandler) {
        this.context = context;
        this.receiverRegistrar = receiverRegistrar;
        this.lockdownStorage = lockdownStorage;
        this.lockdownPostAuthHandler = lockdownPostAuthenticationHandler;
        // Starts true so the first event after the first registration is ignored.
        this.skipDockEvent = true;
        this.cradleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent, or an intent with any other action, is ignored.
                if ("android.intent.action.DOCK_EVENT".equals(intent != null ? intent.getAction() : null)) {
                    LOG.debug("Cradle dock event received");
                    LockdownCradleLogoutManager.this.onDockEvent(intent);
                }
            }
        };
    }

    private final IntentFilter createCradleIntentFilter() {
        return new IntentFilter("android.intent.action.DOCK_EVENT");
    }

    /**
     * Synchronized so that reading and resetting skipDockEvent and the logout check happen as one
     * step when onDockEvent is called from more than one thread.
     */
    private final synchronized void handleDockEvent(Intent intent) {
        Logger logger = LOG;
        logger.debug("skipDockEvent: {}", Boolean.valueOf(this.skipDockEvent));
        // The dropped event is the current dock state delivered on registration, so a device that
        // is already docked at activation is not logged out.
        if (this.skipDockEvent) {
            this.skipDockEvent = false;
        } else if (this.lockdownStorage.isLogoutOnCradleIn() && this.lockdownStorage.isKioskUserLoggedIn()) {
            // A missing extra reads as 0 and causes no logout. Only the desk dock state logs the
            // user out.
            int intExtra = intent.getIntExtra("android.intent.extra.DOCK_STATE", 0);
            logger.debug("Device dockState: {}", Integer.valueOf(intExtra));
            if (intExtra == Intent.EXTRA_DOCK_STATE_DESK) {
                logger.debug("Device is docked on desk, proceed to call logout");
                // The receiver stays registered when processLogout returns false, so a later
                // desk-dock event tries again.
                if (this.lockdownPostAuthHandler.processLogout(LockdownReason.AUTOMATIC_CRADLE)) {
                    unregisterCradleReceiver();
                }
            }
        }
    }

    private final void registerCradleReceiver() {
        // With no kiosk user logged in, nothing is registered, although activate still marks
        // cradle logout as active.
        if (this.lockdownStorage.isKioskUserLoggedIn()) {
            Logger logger = LOG;
            logger.debug("Register isCradleEventRegistered: {}", Boolean.valueOf(this.cradleEventRegistered));
            if (!this.cradleEventRegistered) {
                this.receiverRegistrar.registerReceiver(this.context, this.cradleReceiver, createCradleIntentFilter(), Context.RECEIVER_EXPORTED);
                this.cradleEventRegistered = true;
                logger.debug("Cradle event registered");
            }
        }
    }

    private final void unregisterCradleReceiver() {
        Logger logger = LOG;
        logger.debug("Unregister isCradleEventRegistered: {}", Boolean.valueOf(this.cradleEventRegistered));
        if (this.cradleEventRegistered) {
            this.context.unregisterReceiver(this.cradleReceiver);
            this.cradleEventRegistered = false;
            logger.debug("Cradle event unregistered");
        }
    }


    public final void onDockEvent(Intent intent) {
        handleDockEvent(intent);
    }

    public final void activate() {
        if (this.lockdownStorage.isLogoutOnCradleIn()) {
            // Re-armed on each activation that registers anew, because every new registration
            // delivers the sticky event again.
            if (!this.cradleEventRegistered) {
                this.skipDockEvent = true;
            }
            // Set even when registration is skipped, so deactivate still runs its unregister
            // check.
            this.cradleLogoutActive = true;
            registerCradleReceiver();
        }
    }

    public final void deactivate() {
        // Does nothing unless activate ran with the setting enabled; the unregister step itself is
        // skipped when nothing was registered.
        if (this.cradleLogoutActive) {
            unregisterCradleReceiver();
            this.cradleLogoutActive = false;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
