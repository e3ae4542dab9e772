package app.compat;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.os.Build;

/**
 * Makes notification channels (Android 8.0 and later).
 */
@TargetApi(Build.VERSION_CODES.O)
public final class ChannelFactory {
    private ChannelFactory() {
    }

    public static NotificationChannel create(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}
