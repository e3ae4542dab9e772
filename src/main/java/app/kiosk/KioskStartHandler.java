/*
 * Bus subscriber that passes refresh events on to the inherited status bar notification refresher,
 * but only while native notifications are disabled in the lockdown settings.
 */
package app.kiosk;

import app.util2.NotificationSoundPlayer;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.messagebus.Message2;
import app.messagebus.Subscriber;

import javax.inject.Inject;

@Subscriber
public class KioskStartHandler extends StatusBarNotificationRefresher {

    private final LockdownSettingsStore lockdownSettings;

    @Inject
    public KioskStartHandler(NotificationSoundPlayer notificationSoundPlayer,
                             LockdownSettingsStore lockdownSettings) {
        super(notificationSoundPlayer, lockdownSettings);
        this.lockdownSettings = lockdownSettings;
    }

    @Override
    public void onRefreshEvent(Message2 message) {
        // When native notifications are enabled, the event is dropped and the parent's refresh
        // never runs.
        if (!lockdownSettings.isNativeNotificationsEnabled()) {
            super.onRefreshEvent(message);
        }
    }
}
