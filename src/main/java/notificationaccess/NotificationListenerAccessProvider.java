/*
 * Picks the notification listener access strategy by platform level: the NotificationManager-based
 * one from Oreo MR1 upward, including that level itself, and otherwise the one that edits the
 * secure settings list directly. Each get call builds a fresh instance.
 */
package notificationaccess;

import android.content.Context;
import android.os.Build;

import device.control.AndroidVersion;

import com.google.inject.Provider;

public class NotificationListenerAccessProvider implements Provider<NotificationListenerAccess> {
    private final Context context;

    public NotificationListenerAccessProvider(Context context) {
        this.context = context;
    }

    @Override
    public NotificationListenerAccess get() {
        if (Build.VERSION.SDK_INT >= AndroidVersion.OREO_MR1.getApiLevel()) {
            return new NotificationManagerListenerAccess(context);
        }
        return new SettingsListenerAccess(context);
    }
}
