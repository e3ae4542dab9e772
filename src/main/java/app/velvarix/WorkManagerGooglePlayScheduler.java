/*
 * Schedules delayed WorkManager jobs for managed Google Play account work. A reset job carries the
 * token fetch URL as input data, and a pending-action job carries no input. Both kinds of job are
 * enqueued under the same unique work name with ExistingWorkPolicy.KEEP, so they share one slot.
 * While any job under that name is still pending, a new request of either kind is dropped.
 * cancelAccountWork cancels whatever job currently holds the slot.
 */
package app.velvarix;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import android.content.Context;

import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.velvaRixAccount.AndroidVelvaRixAccountResetWorker;
import net.quaritor.mobicontrol.velvaRixAccount.AndroidVelvaRixAccountWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WorkManagerGooglePlayScheduler implements VelvaRixScheduler  {

    /**
     * This value matches the literal key written into the reset job's input data.
     */
    public static final String TOKEN_FETCH_URL_KEY = "TokenFetchUrl";
    public static final Companion Companion;
    private static final Logger logger;
    private static final String WORK_NAME = "VelvaRixAccountWork";
    /**
     * WORK_NAME repeats the literal used below; changing the constant alone has no effect.
     */
    private static final long TIMEOUT_SECONDS = 60L;

    private final Context context;

    @Inject
    public WorkManagerGooglePlayScheduler(Context context) {
        this.context = context;
    }

    @Override
    public void scheduleAccountReset(String tokenFetchUrl) {
        // The URL is passed unchanged; a worker reading this key gets the caller's string.
        Data.Builder keyValue = new Data.Builder().putString("TokenFetchUrl", tokenFetchUrl);
        // The job runs no sooner than TIMEOUT_SECONDS after being enqueued; the log message below
        // hard-codes the same 60.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AndroidVelvaRixAccountResetWorker.class).setInputData(keyValue.build()).setInitialDelay(TIMEOUT_SECONDS, TimeUnit.SECONDS).build();
        logger.debug("Scheduling Managed Google Play account reset in 60 seconds.");
        // With KEEP, an already queued pending-action or reset job makes this request a no-op.
        WorkManager.Companion.getInstance(context).enqueueUniqueWork("VelvaRixAccountWork", ExistingWorkPolicy.KEEP, request);
    }

    @Override
    public void cancelAccountWork() {
        logger.debug("Cancelling scheduled Managed Google Play account work.");
        // Cancels only work enqueued under this unique name, whichever of the two kinds it is.
        WorkManager.Companion.getInstance(context).cancelUniqueWork("VelvaRixAccountWork");
    }

    @Override
    public void schedulePendingAction() {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AndroidVelvaRixAccountWorker.class).setInitialDelay(TIMEOUT_SECONDS, TimeUnit.SECONDS).build();
        logger.debug("Scheduling Managed Google Play account pending action in 60 seconds.");
        WorkManager.Companion.getInstance(context).enqueueUniqueWork("VelvaRixAccountWork", ExistingWorkPolicy.KEEP, request);
    }



    static {
        Companion = new Companion();
        logger = LoggerFactory.getLogger(WorkManagerGooglePlayScheduler.class);
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
