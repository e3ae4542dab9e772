/*
 * Posts and removes one high-priority notification asking the user to complete the corporate
 * profile setup. showSetupNotification builds it and posts it under the fixed NOTIFICATION_ID, and
 * cancelSetupNotification removes it by that same ID, so the two must keep sharing it; posting
 * again replaces the earlier one.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.inject.Inject;

import androidx.core.app.NotificationCompat;
import app.util2.RemoteResolutions;

import net.quaritor.mobicontrol.core.R;

public class SetupNotificationPresenter {

    private static final int NOTIFICATION_ID = 0xdead0005;

    private static final int ICON_SIZE = 128;

    private final Context context;

    @Inject
    SetupNotificationPresenter(Context context) {
        this.context = context;
    }

    private Notification buildSetupNotification() {
        // getHighChannelId first creates the high-importance channel if it is missing on Android
        // 8.0 and later; PRIORITY_HIGH stands in for it on older versions, which have no channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getHighChannelId(context))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_complete_corporate_profile_setup))
                .setSmallIcon(R.drawable.ic_notification)
                .setFullScreenIntent(createContentIntent(), true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);
        // If the app icon bitmap cannot be loaded the notification goes out without a large icon;
        // otherwise it is scaled to 128x128 pixels without filtering.
        Bitmap largeIcon = RemoteResolutions.loadBitmap(context, R.drawable.icon);
        if (largeIcon != null) {
            builder.setLargeIcon(Bitmap.createScaledBitmap(largeIcon, ICON_SIZE, ICON_SIZE, false));
        }
        return builder.build();
    }

    private PendingIntent createContentIntent() {
        // The app's own launcher intent, so the full-screen intent opens the app at its entry
        // activity.
        Intent openApplicationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls; a
        // mutability flag such as FLAG_IMMUTABLE is required when targeting Android 12 and later.
        return PendingIntent.getActivity(context, 0, openApplicationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void cancelSetupNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public void showSetupNotification() {
        Notification notification = buildSetupNotification();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
