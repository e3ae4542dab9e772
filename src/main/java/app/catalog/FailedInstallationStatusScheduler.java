/*
 * Reacts to listener start and finish events: onStarted schedules a one-time job, run by
 * AndroidFailedInstallationStatusWorker, five minutes later under a fixed unique name, and
 * onFinished cancels that job. Both do nothing beyond logging when WorkManager cannot be obtained.
 */
package app.catalog;

import android.content.Context;

import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.appcatalog.AndroidFailedInstallationStatusWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.jvm.internal.DefaultConstructorMarker;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public final class FailedInstallationStatusScheduler implements ScriptListener {
    public static final Companion companion = new Companion(null);
    /**
     * Logs under the worker's class name, so these messages appear under the worker's logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AndroidFailedInstallationStatusWorker.class);
    /**
     * Unique work name shared by enqueue and cancel; with KEEP, a second onStarted before the job
     * runs does not restart the five-minute delay.
     */
    private static final String WORK_TAG = "FailInstallationStatus";
    private final Context context;

    @Inject
    public FailedInstallationStatusScheduler(Context context) {
        this.context = context;
    }

    // the work manager instance, or null when it is not available
    private final WorkManager getWorkManager() {
        // getInstance throws IllegalStateException when WorkManager has not been initialized; that
        // case is logged and turned into null.
        try {
            return WorkManager.Companion.getInstance(this.context);
        } catch (IllegalStateException e) {
            LOG.error("Unable to get instance of Worker Manager for Failed Installation Status.", e);
            return null;
        }
    }

    @Override
    public void onStarted() {
        // one-time work request delayed by five minutes
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AndroidFailedInstallationStatusWorker.class).setInitialDelay(5L, TimeUnit.MINUTES).build();
        LOG.debug("Scheduling Failed Installation Status update to Server in 5 minutes.");
        WorkManager workManager = getWorkManager();
        if (workManager != null) {
            // enqueued as unique work, keeping an already scheduled one
            workManager.enqueueUniqueWork(WORK_TAG, ExistingWorkPolicy.KEEP, request);
        }
    }

    @Override
    public void onFinished() {
        LOG.debug("Cancelling Failed Installation Status update to Server.");
        WorkManager workManager = getWorkManager();
        if (workManager != null) {
            // Cancels by the same unique name, so only the job enqueued by onStarted is affected;
            // if it has already run, this has no effect.
            workManager.cancelUniqueWork(WORK_TAG);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
