/*
 * Builds the ongoing notification shown while the service runs in the foreground. It uses the low
 * channel, the app name as title and a fixed message, and adds a large icon when one can be
 * loaded. The public factory method assembles the builder and gets the tap target from a private
 * helper.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import app.util2.RemoteResolutions;

import net.quaritor.mobicontrol.core.R;
import androidx.core.app.NotificationCompat;

/**
 * Factory to create notifications used in foreground mode
 */
public final class ForegroundNotificationFactory {
    /**
     * Fixed id for this notification; code that posts or replaces it must use this same value.
     */
    public static final int NOTIFICATION_ID = -559079763;

    private static final int ICON_SIZE = 128;

    private ForegroundNotificationFactory() {
    }

    public static Notification createForegroundNotification(final Context context) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getLowChannelId(context))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.service_foreground))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(createContentIntent(context))
                .setOngoing(true)
                .setDefaults(0);

        // The large icon is optional: if loading returns null the notification is built without
        // it. Otherwise it is scaled to 128 by 128 pixels without filtering.
        final Bitmap icon = RemoteResolutions.loadBitmap(context, R.drawable.icon);
        if (icon != null) {
            builder.setLargeIcon(Bitmap.createScaledBitmap(icon, ICON_SIZE, ICON_SIZE, false));
        }

        return builder.build();
    }

    private static PendingIntent createContentIntent(final Context context) {
        final Intent intent = new Intent();
        // The flags start the activity in a new task and clear any existing one; request code 0
        // and FLAG_IMMUTABLE are passed to getActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
