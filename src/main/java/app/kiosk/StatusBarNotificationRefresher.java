/*
 * Plays a notification sound when a status bar notification is posted while lockdown is on. The
 * message bus calls onRefreshEvent for the lockdown refresh destination, and both the action check
 * and the lockdown check must pass before requestSound is called.
 */
package app.kiosk;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.NotificationSoundPlayer;

import javax.inject.Inject;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

/**
 * Subscriber class to listen to broadcast from status bar notification event receiver.
 */
@Subscriber
public class StatusBarNotificationRefresher {
    private final NotificationSoundPlayer refresher;
    private final LockdownSettingsStore lockdownManager;

    @Inject
    public StatusBarNotificationRefresher(NotificationSoundPlayer refresher,
                                          LockdownSettingsStore lockdownManager) {
        this.refresher = refresher;
        this.lockdownManager = lockdownManager;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.notification.lockdown.refresh"))
    public void onRefreshEvent(Message2 message) {
        // Other actions on the same destination are ignored, and so is a posted notification while
        // lockdown is off.
        if (message.matchesAction("status_bar_notification_posted") && lockdownManager.isLockdownEnabled()) {
            refresher.requestSound();
        }
    }
}
