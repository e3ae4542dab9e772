/*
 * Contract for posting notifications built from NotificationData, with a given icon or the app's
 * own, and for cancelling them by id.
 */
package app.notification;

public interface NotificationPresenter {

    void show(final int icon, final NotificationData notificationData, final CharSequence origin);

    void cancel(int id);

    void showWithAppName(NotificationData notificationData);
}
