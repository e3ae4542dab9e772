/*
 * Action names and bundle keys shared by the status bar listener service and the receivers of its
 * messages.
 */
package net.quaritor.mobicontrol.notification;

public final class NotificationConstants {
    public static final String REFRESH_ACTION = "net.quaritor.mobicontrol.notification.refresh";
    public static final String LOCKDOWN_REFRESH_ACTION = "net.quaritor.mobicontrol.notification.lockdown.refresh";
    public static final String KEY_EXTRA = "net.quaritor.mobicontrol.notification.key";
    public static final String PACKAGE_EXTRA = "net.quaritor.mobicontrol.notification.package";

    private NotificationConstants() {

    }

    /**
     * Passed as the second argument of refresh messages to tell a posted notification from a
     * removed one.
     */
    public static final class StatusBarEvents {
        public static final String POSTED_STATUS = "status_bar_notification_posted";
        public static final String REMOVED_STATUS = "status_bar_notification_removed";

        private StatusBarEvents() {

        }
    }
}
