package notifications;

import android.service.notification.StatusBarNotification;

import app.notification.NotificationManagerException;

import net.quaritor.mobicontrol.notification.SotiStatusBarNotificationListenerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The status bar notifications that the unified service (SotiUnifiedService) hands to its apps, read and
 * cancelled through the agent's notification listener service; while the listener is not connected
 * (no notification access) there are none and nothing is cancelled.
 */
public class SotiUnifiedServiceNotificationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SotiUnifiedServiceNotificationManager.class);

    public StatusBarNotification[] getNotifications() {
        try {
            return SotiStatusBarNotificationListenerService.getActiveService().getActiveNotifications();
        } catch (NotificationManagerException e) {
            LOGGER.warn("No active notifications: {}", e.getMessage());
            return new StatusBarNotification[0];
        }
    }

    public void cancel(String key) {
        try {
            SotiStatusBarNotificationListenerService.getActiveService().cancelNotification(key);
        } catch (NotificationManagerException e) {
            LOGGER.warn("Notification {} not cancelled: {}", key, e.getMessage());
        }
    }
}
