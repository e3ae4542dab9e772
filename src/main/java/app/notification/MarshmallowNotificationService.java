/*
 * StatusNotificationService variant that changes only how the small icon is loaded: it draws the
 * Icon object the notification carries, an API added in Android 6.0, instead of resolving a
 * resource ID in the posting app.
 */
package app.notification;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;

import com.google.inject.Inject;

class MarshmallowNotificationService extends StatusNotificationService {

    private final Context context2;

    @Inject
    MarshmallowNotificationService(Context context) {
        super(context);
        this.context2 = context;
    }

    @Override
    Drawable loadSmallIcon(StatusBarNotification notification) {
        return notification.getNotification().getSmallIcon().loadDrawable(context2);
    }
}
