/*
 * Keeps a camera refocusing in a loop. Each finished autofocus schedules a background task that
 * sleeps for the interval and, if the manager is still active, asks for the next autofocus. The
 * constructor logs the focus mode and starts the first cycle right away. stop cancels camera
 * focusing and any pending task, then clears the active flag. Both the callback and the task check
 * that flag under the manager's lock, so no cycle is started once stop has returned.
 */
package net.quaritor.mobiscan.ui.camera;

import android.hardware.Camera;
import android.os.AsyncTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class AutoFocusManager implements Camera.AutoFocusCallback {

    private static final Logger LOGGER = LoggerFactory.getLogger(AutoFocusManager.class);

    /**
     * Pause between the end of one autofocus and the next request.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Camera camera;
    private AutoFocusTask outstandingTask;
    /**
     * Guarded by this object's lock. start sets it and stop clears it, and the callback and task
     * read it before continuing the loop.
     */
    private boolean active;

    AutoFocusManager(final Camera camera) {
        this.camera = camera;
        final Camera.Parameters parameters = camera.getParameters();
        final String focusMode = parameters.getFocusMode();
        LOGGER.debug("Current focus mode {}", focusMode);
        this.start();
    }
    
    @Override
    public synchronized void onAutoFocus(final boolean success, final Camera camera) {
        LOGGER.debug("Success {}", success);
        if (this.active) {
            // Only the newest task is tracked, so stop can cancel the one that is pending.
            this.outstandingTask = new AutoFocusTask();
            this.outstandingTask.execute();
        }
    }

    synchronized void start() {
        LOGGER.debug("start autofocusing");
        this.active = true;
        // autoFocus failures are logged and swallowed. active stays true, but no callback follows,
        // so the loop stops until start is called again.
        try {
            this.camera.autoFocus(this);
            LOGGER.debug("camera autofocusing called");
        } catch (final RuntimeException exception) {
            LOGGER.warn("Unexpected exception while focusing", exception);
            // Ignore
        }
    }

    synchronized void stop() {
        try {
            this.camera.cancelAutoFocus();
        } catch (final RuntimeException exception) {
            LOGGER.warn("Unexpected exception while cancelling focusing", exception);
            // Ignore
        }
        if (this.outstandingTask != null) {
            // cancel(true) interrupts the sleep. The task then blocks on the lock until stop
            // finishes, finds active false and does not refocus.
            this.outstandingTask.cancel(true);
            this.outstandingTask = null;
        }
        this.active = false;
    }

    private final class AutoFocusTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(final Object... voids) {
            try {
                Thread.sleep(AUTO_FOCUS_INTERVAL_MS);
            } catch (final InterruptedException exception) {
                getLogger().warn("InterruptedException", exception);
            }
            synchronized (AutoFocusManager.this) {
                getLogger().debug("Autofocus active: {}", isActive(AutoFocusManager.this));
                if (isActive(AutoFocusManager.this)) {
                    AutoFocusManager.this.start();
                }
            }
            return null;
        }
    }
    
    static boolean isActive(final AutoFocusManager autoFocusManager) {
        return autoFocusManager.active;
    }
    
    static Logger getLogger() {
        return LOGGER;
    }
}
