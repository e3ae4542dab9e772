package annotation.control;

import android.content.Context;
import android.provider.Settings;

import comm.ByteArrayUtils;
import comm.PocketComm;

import java.io.IOException;

import net.quaritor.drawing.PlaybackState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static annotation.control.AnnotationMessages.stopMessage;
import static annotation.control.AnnotationMessages.visibilityMessage;
import static net.quaritor.drawing.PlaybackState.INVALID;

/**
 * Listener for state changes to send status to admin
 */
class OverlayStateListener extends BaseAnnotationListener {
    private static final Logger LOG20 = LoggerFactory.getLogger(OverlayStateListener.class);
    /**
     * Read once at construction. A permission granted or revoked later does not change whether
     * launchMainActivity opens the activity.
     */
    private final boolean overlayAllowed;

    OverlayStateListener(final Context context,
                        final ByteArrayUtils message,
                        final PocketComm sender) {
        super(context, message, sender);

        // query overlay state to change launch logic
        overlayAllowed = hasOverlayPermission(context);
    }

    /**
     * Query to determine if user gave overlay permission.
     * @param context context for the activity
     * @return permission state
     */
    private static boolean hasOverlayPermission(final Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Send state over the comm interface.
     *
     * @param state changed state used to determine comm status message
     */
    private void sendStateMessage(final PlaybackState state) {
        try {
            // INVALID maps to a stop message. Any other state reports visibility, true only for
            // PLAYING.
            if (state == INVALID) {
                getSender().send(stopMessage());
            } else {
                getSender().send(visibilityMessage(state == PlaybackState.PLAYING));
            }
        } catch (IOException e) {
            // Failures are only logged, since this runs on its own thread with no caller to report
            // to.
            LOG20.warn("Error sending comm message", e);
        }
    }

    /**
     * Run {@link #sendStateMessage(PlaybackState)} on a background thread.
     *
     * @param newState changed state used to determine comm status message
     */
    private void sendStateAsync(final PlaybackState newState) {
        // A new thread per event keeps comm I/O off the caller's thread. Two quick events may
        // therefore be sent in either order.
        new Thread(() -> sendStateMessage(newState)).start();
    }

    @Override
    public void onPermissionChanged(final PlaybackState newState, final int status) {
        LOG20.info("Annotations state changed {}, flag={}", newState.name(), status);

        // ignoring dissolve when no error
        if (INVALID == newState && 0 == status) {
            // INVALID with status 0 is a normal end and sends nothing; INVALID with a nonzero
            // status still sends the stop message.
            return;
        }

        // send the state in a background thread
        LOG20.info("Sending annotations event {}, flag = {}", newState, status);
        sendStateAsync(newState);
    }

    /**
     * Launch the main activity only when overlay permission is not granted.
     */
    @Override
    void launchMainActivity() {
        if (!overlayAllowed) {
            super.launchMainActivity();
        }
    }
}
