package app.notification;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.compat.ChannelFactory;

import net.quaritor.mobicontrol.core.R;

/**
 * Helper class to create the notification channels for Android O+.
 */
@SuppressLint("InlinedApi")
public final class NotificationChannels {

    /**
     * These ids persist on the device. The system fixes a channel's importance when it is created,
     * so changing an importance below does not affect channels that already exist.
     */
    private static final String DEFAULT_CHANNEL_ID = "mobicontrol-agent";
    private static final String LOW_CHANNEL_ID = "mobicontrol-agent-low";
    private static final String HIGH_CHANNEL_ID = "mobicontrol-agent-high";

    private NotificationChannels() {
    }

    /**
     * Does nothing below Android O. The channel is named after the app.
     */
    private static void createChannel(Context context, String channelId, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    ChannelFactory.create(channelId, context.getString(R.string.app_name), importance);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * A null context skips the check and creation but still returns the id. Creation happens only
     * when the channel is missing.
     */
    private static String ensureChannel(Context context, String channelId, int importance) {
        if (context != null) {
            if (isChannelMissing(context, channelId)) {
                createChannel(context, channelId, importance);
            }
        }
        return channelId;
    }

    /**
     * The default (normal) channel for notifications.
     *
     * @param context the context.
     * @return the channel ID.
     */
    public static String getDefaultChannelId(Context context) {
        return ensureChannel(context, DEFAULT_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * The channel for important notifications.
     *
     * @param context the context.
     * @return the channel ID.
     */
    public static String getHighChannelId(Context context) {
        return ensureChannel(context, HIGH_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
    }


    /**
     * The channel for low importance notifications.
     *
     * @param context the context.
     * @return the channel ID.
     */
    public static String getLowChannelId(Context context) {
        return ensureChannel(context, LOW_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
    }

    private static boolean isChannelMissing(Context context, String channelId) {

        // Always false below O. Short-circuit evaluation means the channel lookup is never made
        // there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                context.getSystemService(NotificationManager.class).getNotificationChannel(channelId) == null;

    }

}
