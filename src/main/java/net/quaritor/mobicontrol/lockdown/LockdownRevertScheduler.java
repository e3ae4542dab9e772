/*
 * Schedules and cancels a delayed WorkManager job that runs RevertToLockdownModeWorker, driven by
 * lockdown "finish" and "start" messages from the message bus. A finish message schedules the job
 * when the store holds a non-negative revert timeout. A start message cancels any pending job.
 */
package net.quaritor.mobicontrol.lockdown;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;
import androidx.work.OneTimeWorkRequest;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

import app.messagebus.Priority;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LockdownRevertScheduler
 * schedules the job to revert back to Kiosk profile after the certain number of minutes.
 */
@Subscriber
public final class LockdownRevertScheduler {
    private static final Logger LOG = LoggerFactory.getLogger(LockdownRevertScheduler.class);

    private final LockdownSettingsStore storage;
    private final Context context;

    @Inject
    public LockdownRevertScheduler(
            LockdownSettingsStore lockdownStorage,
            Context context) {
        this.storage = lockdownStorage;
        this.context = context;
    }

    private void cancelRevertWork() {
        // Cancel the pending revert job
        WorkManager workManager = WorkManager.Companion.getInstance(context);
        workManager.cancelAllWorkByTag(RevertToLockdownModeWorker.Companion.getJobTag());
    }

    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.lockdown", action = "finish", withPriority = Priority.LOW))
    public void onLockdownFinish() {
        // Cancelling first means an absent or negative timeout still clears a job left over from
        // an earlier finish.
        cancelRevertWork();
        Optional<Integer> revertTimeOut = storage.getRevertTimeOut();
        // The timeout is in minutes: 15 delays the job by 15 minutes, 0 lets it run as soon as
        // WorkManager allows, and -1 schedules nothing.
        if (revertTimeOut.isPresent() && revertTimeOut.get() >= 0) {
            LOG.debug("Schedule the revert to Kiosk mode job");

            OneTimeWorkRequest workRequest =
                    new OneTimeWorkRequest.Builder(RevertToLockdownModeWorker.class)
                            .setInitialDelay(revertTimeOut.get(), TimeUnit.MINUTES)
                            .addTag(RevertToLockdownModeWorker.Companion.getJobTag())
                            .build();

            WorkManager workManager = WorkManager.Companion.getInstance(context);
            // The tag also serves as the unique work name, and REPLACE swaps out any pending
            // request under that name.
            workManager.enqueueUniqueWork(RevertToLockdownModeWorker.Companion.getJobTag(), ExistingWorkPolicy.REPLACE, workRequest);
        }
    }


    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.lockdown", action = "start", withPriority = Priority.LOW))
    public void onLockdownStart() {
        LOG.debug("Cancel the RevertToLockdownMode job.");
        cancelRevertWork();
    }
}
