/*
 * Waits in the background for the user to grant the overlay permission, then closes the permission
 * activity. doInBackground starts a helper thread that checks Settings.canDrawOverlays once per
 * second and wakes the waiting task through the shared lock when it becomes true. The task itself
 * gives up after 20 seconds. In either case, unless markDone was called first, the activity is
 * finished on its main thread if it is still running. The finished flag is shared by both threads,
 * and setting it stops the helper at its next check.
 */
package net.quaritor.drawing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Monitors overlay permission by testing every second.
 */
@TargetApi(Build.VERSION_CODES.M)
class SupplementaryPermissionChecker extends AsyncTask<Void, Void, Void> {

    private static final int WAIT_TIMEOUT_MS = 20000;

    private static final int POLL_INTERVAL_MS = 1000;

    private final Object lock = new Object();

    /**
     * A weak reference, so this task does not keep a closed activity alive; the helper stops once
     * the activity has been collected.
     */
    private final WeakReference<Activity> activityRef;
    private AtomicBoolean finished = new AtomicBoolean(false);

    SupplementaryPermissionChecker(Activity context) {
        activityRef = new WeakReference<>(context);
    }

    private void finishActivity(final Activity activity) {
        Log.i("Annotations", "[SupplementaryPermissionChecker][finishParentActivity] activity=" + activity);
        // finish is posted to the activity's main looper because this method runs on the
        // background thread.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    private boolean isActivityActive(Activity activity) {
        // The activity must be an AnnotationsPermissionActivity, or this cast throws
        // ClassCastException.
        boolean isActivityRunning = ((AnnotationsPermissionActivity) activity).isActivityRunning;
        boolean isActivityValid = !(activity.isDestroyed() || activity.isFinishing());
        return isActivityRunning && isActivityValid;
    }

    private void startOverlayMonitor() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("Annotations", "[startQuickRepeatingMonitor] Running ..");
                while (true) {
                    if (finished.get()) {
                        break;
                    }
                    try {
                        // Because the sleep comes first, the permission is first checked one
                        // second after the monitor starts.
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    if (activityRef.get() == null) {
                        break;
                    }
                    boolean ok = Settings.canDrawOverlays(activityRef.get().getApplicationContext());
                    Log.i("Annotations", "[startQuickRepeatingMonitor] canDrawOverlays=" + ok);
                    if (ok) {
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                        break;
                    }
                }
                Log.i("Annotations", "[startQuickRepeatingMonitor] Exited!");
            }
        }).start();
    }

    private void finishIfRunning() {
        if (activityRef.get() != null) {
            Activity activity = activityRef.get();
            if (isActivityActive(activity)) {
                finishActivity(activity);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        finished.set(false);
        startOverlayMonitor();
        try {
            synchronized (lock) {
                try {
                    // Returns on notifyAll from the monitor, after 20 seconds, or on interrupt,
                    // whose flag is restored for the caller.
                    lock.wait(WAIT_TIMEOUT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } finally {
            // If markDone was already called, the outcome has been handled elsewhere, so the
            // activity is left open.
            if (!finished.get()) {
                finishIfRunning();
            }
            // Also tells the monitor thread to exit if it is still polling after a timeout.
            finished.set(true);
            Log.i("Annotations", "[SupplementaryPermissionChecker][doInBackground] done.");
        }
        return null;
    }

    void markDone() {
        finished.set(true);
    }

}
