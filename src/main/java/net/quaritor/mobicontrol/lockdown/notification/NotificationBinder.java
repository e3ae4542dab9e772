/*
 * Fills one NotificationView from a single status-bar notification: title, optional body text, an
 * elapsed-time label, the app name and an icon. bindNotification binds the whole item and calls
 * bindElapsedTime, which can also be called on its own to refresh just the time label. The view
 * and PathProvider are fixed at construction, while the Clock and RelativeTimeFormatter come with
 * each call, so the time logic depends only on those two interfaces.
 */
package net.quaritor.mobicontrol.lockdown.notification;

import android.view.View;

import app.notification.SotiStatusBarNotification;

import com.google.common.base.Strings;

import app.util2.StringUtils;

import java.util.concurrent.TimeUnit;

import app.storage2.PathProvider;

import lockdown.menu.MenuItem2;

import views.NotificationView;

public class NotificationBinder {

    /**
     * Notifications younger than this many whole minutes get the "now" text instead of a relative
     * time.
     */
    private static final long MINUTE_THRESHOLD = 1L;
    private final NotificationView view;
    private final PathProvider storage;

    NotificationBinder(PathProvider storage, NotificationView view) {
        this.storage = storage;
        this.view = view;
    }


    void bindNotification(SotiStatusBarNotification statusBarNotification, Clock clock, RelativeTimeFormatter timeFormatter) {
        view.setTitle(statusBarNotification.getExtraTitle());
        CharSequence extraText = statusBarNotification.getExtraText();
        // A null or empty body hides the content row. Otherwise the text is set and the row is
        // shown again, because the same view may have been hidden while showing an earlier item.
        if (StringUtils.isNullOrEmpty(extraText)) {
            view.setContentVisibility(View.GONE);
        } else {
            view.setContent(extraText);
            view.setContentVisibility(View.VISIBLE);
        }

        bindElapsedTime(statusBarNotification, clock, timeFormatter);

        MenuItem2 menuItem = statusBarNotification.getLockdownMenuItem();
        // Without a lockdown menu item, the raw package name is shown and the notification's own
        // small icon is used.
        if (menuItem == null) {
            view.setAppName(statusBarNotification.getPackageName());
            view.showPlaceholderIcon(statusBarNotification);
        } else {
            view.setAppName(menuItem.getDisplayName());
            final String basePath = storage.getKioskDirectory();
            final String fileName = menuItem.getImageName();
            final String iconPath;
            // The path is plain concatenation with no separator added. For example, a base of
            // "/kiosk/" and package "com.example.app" give "/kiosk/com.example.app.png".
            if (Strings.isNullOrEmpty(fileName)) {
                iconPath = basePath + statusBarNotification.getPackageName() + ".png";
            } else {
                iconPath = basePath + fileName;
            }
            view.setIcon(iconPath, statusBarNotification);
        }
    }

    void bindElapsedTime(SotiStatusBarNotification statusBarNotification, Clock clock, RelativeTimeFormatter timeFormatter) {
        final long now = clock.currentTimeMillis();
        // Notifications that are not clearable, or whose when-time is zero or negative, get an
        // empty label. Future times go straight to the relative formatter.
        if (!statusBarNotification.isClearable() || statusBarNotification.getWhenTime() <= 0) {
            view.setElapsed("");
        } else if (statusBarNotification.getWhenTime() > now) {
            view.setElapsed(timeFormatter.relativeTimeText(statusBarNotification.getWhenTime()));
        } else if (TimeUnit.MILLISECONDS.toMinutes(now - statusBarNotification.getWhenTime()) < MINUTE_THRESHOLD) {
            view.setElapsed(timeFormatter.elapsedNowText());
        } else {
            view.setElapsed(timeFormatter.relativeTimeText(statusBarNotification.getWhenTime()));
        }

    }


    /**
     * Supplies the two label texts. The view holder implements this with a string resource and
     * DateUtils.
     */
    public interface RelativeTimeFormatter {
        CharSequence elapsedNowText();

        CharSequence relativeTimeText(long when);
    }

    /**
     * Returns epoch milliseconds, which are compared directly with the notification's when-time.
     */
    public interface Clock {
        long currentTimeMillis();
    }
}
