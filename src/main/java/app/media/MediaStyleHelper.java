/*
 * Thin wrappers over the platform Notification.MediaStyle that build it, add compact actions and a
 * session token, and set it on a builder. buildMediaStyle changes the style in place and returns
 * it.
 */
package app.media;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

class MediaStyleHelper {

    static Notification.MediaStyle createMediaStyle() {
        return new Notification.MediaStyle();
    }

    /**
     * Null actions or a null token are skipped, so the style keeps its defaults for those values.
     */
    static Notification.MediaStyle buildMediaStyle(Notification.MediaStyle mediaStyle, int[] actions, MediaSessionCompat.Token sessionToken) {
        if (actions != null) {
            setCompactActions(mediaStyle, actions);
        }
        if (sessionToken != null) {
            // The compat token wraps a framework token, which is cast back to MediaSession.Token
            // for the platform style.
            setSessionToken(mediaStyle, (MediaSession.Token) sessionToken.getToken());
        }
        return mediaStyle;
    }

    static void setSessionToken(Notification.MediaStyle mediaStyle, MediaSession.Token token) {
        mediaStyle.setMediaSession(token);
    }

    static void setBuilderStyle(Notification.Builder builder, Notification.MediaStyle mediaStyle) {
        builder.setStyle(mediaStyle);
    }

    static void setCompactActions(Notification.MediaStyle mediaStyle, int... actions) {
        mediaStyle.setShowActionsInCompactView(actions);
    }
}
