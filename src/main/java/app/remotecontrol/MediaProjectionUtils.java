package app.remotecontrol;

import android.content.Context;

/**
 * Whether the device offers screen capture through media projection.
 */
public final class MediaProjectionUtils {
    private MediaProjectionUtils() {
    }

    public static boolean isMediaProjectionSupported(Context context) {
        return context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) != null;
    }
}
