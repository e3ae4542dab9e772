/*
 * Lockdown whose start and enforce do nothing. Its only work happens on the message-bus "resume"
 * event of the autolaunch channel: if the home launcher manager reports the kiosk as active, it
 * drops every queued GENERIC_LOCKDOWN pending action.
 */
package lockdown;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.lockdown3.HomeLauncherManager;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.messagebus.Subscriber;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;

import app.recents.RecentHistoryCleaner;

/**
 * The type Auto lock down.
 */
@Subscriber
public class AutoLaunchLockdown extends BaseKioskLockdown {
    /**
     * Holds the queued actions that onResume clears.
     */
    private final PendingActionManager pendingActionManager;
    /**
     * Asked on each resume whether the kiosk is active.
     */
    private final HomeLauncherManager homeLauncherManager;

    @Inject
    public AutoLaunchLockdown(final Context context,
                              final ApplicationControlManager applicationControlManager,
                              final LockdownSettingsStore lockdownSettings,
                              final RecentHistoryCleaner historyCleaner,
                              final PackageManager packageManager,
                              final PendingActionManager pendingActionManager,
                              final HomeLauncherManager homeLauncherManager,
                              final KioskActivityLauncher kioskActivityLauncher) {
        super(context, lockdownSettings, packageManager, historyCleaner, applicationControlManager, kioskActivityLauncher);
        this.pendingActionManager = pendingActionManager;
        this.homeLauncherManager = homeLauncherManager;
    }

    /**
     * Empty, so starting this lockdown changes nothing on the device.
     */
    @Override
    public void start() {

    }

    @Override
    public void enforce() {

    }

    /**
     * Called through the message bus, not by the lockdown lifecycle.
     */
    @Subscriptions(@Subscription(action = "resume", value = "net.quaritor.mobicontrol.lockdown.autolaunch"))
    public void onResume() {
        // When the kiosk is not active, pending lockdown actions stay queued.
        if (homeLauncherManager.isKioskActive()) {
            pendingActionManager.deletePendingActionsOfType(PendingActionType.GENERIC_LOCKDOWN);
        }
    }
}
