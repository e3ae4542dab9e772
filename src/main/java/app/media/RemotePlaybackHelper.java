package app.media;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;

/**
 * Adds remote playback info to a platform media style only when playback is flagged active.
 */
class RemotePlaybackHelper {
    @SuppressLint({"MissingPermission"})
    static Notification.MediaStyle setRemotePlaybackInfo(Notification.MediaStyle mediaStyle, CharSequence description, int iconResId, PendingIntent contentIntent, Boolean isPlaybackActive) {
        // The Boolean is unboxed here, so a null argument throws instead of being treated as
        // false.
        if (isPlaybackActive) {
            mediaStyle.setRemotePlaybackInfo(description, iconResId, contentIntent);
        }
        return mediaStyle;
    }
}
