package app.integrity;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import net.quaritor.mobicontrol.playintegrity.AndroidPlayIntegrityWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link AttestationScheduler} using {@link WorkManager} that periodically triggers
 * {@link AndroidPlayIntegrityWorker} worker.
 */
public final class PlayIntegrityScheduler implements AttestationScheduler {
    /**
     * Empty holder with a private constructor; it has no members.
     */
    public static final Companion Companion = new Companion();
    private static final Logger LOG = LoggerFactory.getLogger(PlayIntegrityScheduler.class);

    /**
     * schedule and cancel both use this name. Renaming it would leave work already enqueued under
     * the old name in place.
     */
    private static final String WORK_NAME = "play.integrity";
    /**
     * Base of the exponential backoff delay used when the worker asks for a retry.
     */
    private static final long BACKOFF_DELAY_SECONDS = 5;

    private final Context context;

    @Inject
    public PlayIntegrityScheduler(final Context context) {
        this.context = context;
    }

    /**
     * Sets up a periodic work request using {@link WorkManager}, which will initially
     * be delayed by <code>initialDelayMillis</code> milliseconds and then repeated every
     * <code>repeatIntervalMillis</code> milliseconds.
     *
     * @param initialDelayMillis delay in milliseconds before initial execution
     * @param repeatIntervalMillis interval in milliseconds between executions
     */
    @Override
    public void schedule(final long initialDelayMillis, final long repeatIntervalMillis) {
        // The worker runs only while some network connection is available.
        final var constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        final var workRequest = new PeriodicWorkRequest.Builder(
                AndroidPlayIntegrityWorker.class,
                repeatIntervalMillis,
                TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .setInitialDelay(initialDelayMillis, TimeUnit.MILLISECONDS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, BACKOFF_DELAY_SECONDS, TimeUnit.SECONDS)
                .build();

        LOG.debug("Play integrity attestation starting in {} ms and repeating every {} ms", initialDelayMillis, repeatIntervalMillis);

        // With REPLACE, scheduling again cancels the queued job under WORK_NAME. Only one periodic
        // chain ever exists.
        WorkManager.Companion.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, workRequest);
    }

    /**
     * Cancels the periodic work request using {@link WorkManager}.
     */
    @Override
    public void cancel() {
        LOG.debug("Play integrity attestation periodic task cancelled");
        WorkManager.Companion.getInstance(context).cancelUniqueWork(WORK_NAME);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
