package views;

import app.notification.SotiStatusBarNotification;

/**
 * One row of the kiosk's notification list, as the binder fills it.
 */
public interface NotificationView {
    void setTitle(CharSequence title);

    void setContent(CharSequence content);

    void setContentVisibility(int visibility);

    void setAppName(CharSequence appName);

    void setElapsed(CharSequence text);

    void setIcon(String iconPath, SotiStatusBarNotification item);

    void showPlaceholderIcon(SotiStatusBarNotification item);
}
