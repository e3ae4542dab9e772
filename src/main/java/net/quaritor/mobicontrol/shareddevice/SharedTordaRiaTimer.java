/*
 * Logs out an idle shared device user after the screen has stayed off for the configured number of
 * minutes. Screen-off and post-startup messages arm a tagged alarm, screen-on cancels it, and
 * onTimeout, called back by the alarm, picks the logout path. All four of these methods are
 * synchronized, so arming, cancelling and firing do not interleave.
 */
package net.quaritor.mobicontrol.shareddevice;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.shareddevice.SharedDeviceLogger;

import device.control.Supportable;

import net.quaritor.mobicontrol.util.AlarmTimeout;

@Subscriber
public final class SharedTordaRiaTimer implements AlarmTimeout.TimeoutListener {

    /**
     * Names the one alarm, so onScreenOn cancels exactly what scheduleInactivityLogout started.
     */
    private static final String  INACTIVITY_LOGOUT_TAG = "SHARED_DEVICE_INACTIVITY_LOGOUT";

    private final SharedDeviceManager sharedDeviceManager;
    private final SharedDeviceSettings sharedDeviceStorage;
    private final Supportable interactivityManager;
    private final AlarmTimeout alarmTimeout;
    private final SharedDeviceLogoutHelper sharedDeviceLogoutHelper;
    private final MessageBus messageBus;


    @Inject
    public SharedTordaRiaTimer(final SharedDeviceManager sharedDeviceManager, final SharedDeviceSettings sharedDeviceStorage, final Supportable interactivityManager, final AlarmTimeout alarmTimeout, final SharedDeviceLogoutHelper sharedDeviceLogoutHelper, final MessageBus messageBus) {
        this.sharedDeviceManager = sharedDeviceManager;
        this.sharedDeviceStorage = sharedDeviceStorage;
        this.interactivityManager = interactivityManager;
        this.alarmTimeout = alarmTimeout;
        this.sharedDeviceLogoutHelper = sharedDeviceLogoutHelper;
        this.messageBus = messageBus;
    }
    private void scheduleInactivityLogout() {
        final int inactivityTimeoutMinutes = sharedDeviceStorage.getInactivityLogout();
        // Arms only for a positive timeout, a logged-in shared user and isSupported false, which
        // the class logs as the screen being off. Example: 5 minutes becomes 5 × 60 × 1000 =
        // 300000 ms, computed as a long because the constants are long.
        if (inactivityTimeoutMinutes > 0 && sharedDeviceManager.isLoggedInAsSharedUser() && !interactivityManager.isSupported()) {
            alarmTimeout.start( inactivityTimeoutMinutes * SECONDS_PER_MINUTE * MILLIS_PER_SECOND, this, INACTIVITY_LOGOUT_TAG);
            SharedDeviceLogger.getLogger().debug("started timer for {} min", inactivityTimeoutMinutes);
        }
    }

    @Override
    public synchronized void onTimeout() {
        // Checked again when the alarm fires, since the screen may have come back on; a native
        // user is sent USER_LOGOUT directly, and others go through the logout helper with the
        // timeout reason.
        if (interactivityManager.isSupported()) {
            SharedDeviceLogger.getLogger().error("screen is on: aborting logout");
        } else if (sharedDeviceManager.isNativeUser()) {
            messageBus.send(SharedDeviceConstants.MessageNames.USER_LOGOUT);
        } else {
            sharedDeviceLogoutHelper.logoutSharedDevice(SharedDeviceLogoutHelper.LogoutReason.TIMEOUT_LOGOUT);
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public final synchronized void onPostStartup() {
        // Covers a screen that is already off after startup, before any screen-off message
        // arrives.
        if (!interactivityManager.isSupported()) {
            SharedDeviceLogger.getLogger().debug("screen already off");
            scheduleInactivityLogout();
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF"))
    public final synchronized void onScreenOff() {
        SharedDeviceLogger.getLogger().debug("screen turned off");
        scheduleInactivityLogout();
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_ON"))
    public final synchronized void onScreenOn() {
        SharedDeviceLogger.getLogger().debug("screen turned on");
        alarmTimeout.cancel(INACTIVITY_LOGOUT_TAG);
    }

    private static final long SECONDS_PER_MINUTE = 60;
    private static final long MILLIS_PER_SECOND = 1000;
}
