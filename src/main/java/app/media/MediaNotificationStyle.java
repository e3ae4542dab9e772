/*
 * Notification style that applies a platform media style to a compat notification builder. On API
 * 34 and later it may add remote playback info before the compact actions and session token.
 * Earlier versions get only the actions and token.
 */
package app.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;

public class MediaNotificationStyle extends NotificationCompat.Style {

    /**
     * Null leaves the compact view actions unset, since buildMediaStyle skips a null array.
     */
    int[] compactActions = null;
    /**
     * Only when true is the description, icon and content intent passed as remote playback info on
     * API 34 and later.
     */
    boolean remotePlayback = false;

    CharSequence description;
    int iconResId;
    PendingIntent contentIntent;
    MediaSessionCompat.Token sessionToken;

    @Override
    public void apply(NotificationBuilderWithBuilderAccessor builderHolder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Remote playback info goes onto the new style first, and then the same object gets
            // the actions and token.
            Notification.MediaStyle mediaStyle = RemotePlaybackHelper.setRemotePlaybackInfo(MediaStyleHelper.createMediaStyle(), description, iconResId, contentIntent, remotePlayback);
            Notification.MediaStyle style = MediaStyleHelper.buildMediaStyle(mediaStyle, compactActions, sessionToken);
            MediaStyleHelper.setBuilderStyle(builderHolder.getBuilder(), style);
            return;
        }
        Notification.MediaStyle style = MediaStyleHelper.buildMediaStyle(MediaStyleHelper.createMediaStyle(), compactActions, sessionToken);
        MediaStyleHelper.setBuilderStyle(builderHolder.getBuilder(), style);
    }

    @Override
    public RemoteViews makeContentView(NotificationBuilderWithBuilderAccessor builderHolder) {
        // Returning null supplies no custom content view, so the layout comes from the platform
        // media style set in apply.
        return null;
    }

    @Override
    public RemoteViews makeBigContentView(NotificationBuilderWithBuilderAccessor builderHolder) {
        return null;
    }

    /**
     * Keeps the array as given for apply to read and returns this so calls can be chained.
     */
    public MediaNotificationStyle setCompactActions(int... actions) {
        this.compactActions = actions;
        return this;
    }

}
