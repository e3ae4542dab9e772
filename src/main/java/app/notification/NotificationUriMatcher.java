package app.notification;

public final class NotificationUriMatcher {

    public static final NotificationUriMatcher INSTANCE = new NotificationUriMatcher();

    private static final String ACTION_NAME = "VIEW_NOTIFICATIONS";
    public static final String ACTION_VIEW_NOTIFICATIONS = "net.quaritor.mobicontrol." + ACTION_NAME;
    private static final String ACTIVITY_LAUNCH_URI =
            "net.quaritor.mobicontrol.androidwork/net.quaritor.mobicontrol.lockdown.notification.NotificationActivity";

    public static final String EXTRA_IS_ERROR = "is_error";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    private NotificationUriMatcher() {
        // no instances
    }

    /**
     * Accepts three forms, compared case-insensitively: the full action, the bare action name, or
     * a launch of the notification activity. Null gives false.
     */
    public static boolean isViewNotificationsUri(String uri) {
        return ("action://" + ACTION_VIEW_NOTIFICATIONS).equalsIgnoreCase(uri) ||
                ("action://" + ACTION_NAME).equalsIgnoreCase(uri) ||
                ("launch://" + ACTIVITY_LAUNCH_URI).equalsIgnoreCase(uri);
    }
}
