package net.quaritor.mobicontrol.remotecontrol;

import android.content.Intent;
import android.media.projection.MediaProjection;

/**
 * Utility functions for media projection.
 *
 */
public final class MediaProjectionUtils {
    private MediaProjectionUtils() {

    }

    /**
     * Returns current projection instance or null.
     *
     * @return current projection instance or null
     */
    public static MediaProjection getProjection() {
        // Returns null rather than throwing when no controller is registered.
        BaseRemoteViewManager controller = RemoteViewHolder.getController();
        return (controller == null) ? null : controller.getMediaProjection();
    }

    /**
     * Returns media projection intent or null.
     *
     * @return current media projection intent or null
     */
    public static Intent getProjectionIntent() {
        BaseRemoteViewManager controller = RemoteViewHolder.getController();
        return (controller == null) ? null : controller.getProjectionIntent();
    }

    /**
     * Indicates media projection readiness.
     *
     * @return true if media projection and its intent are available, false otherwise
     */
    public static boolean isProjectionReady() {
        BaseRemoteViewManager controller = RemoteViewHolder.getController();
        // Ready only when both the projection and its intent are non-null; the controller may
        // change right after this check.
        return (controller != null && controller.getMediaProjection() != null && controller.getProjectionIntent() != null);
    }
}
