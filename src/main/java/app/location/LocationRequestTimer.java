package app.location;

import app.util2.DateUtils2;
import app.util2.Preconditions2;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Pair;

/**
 * Handles listener resources and timers for {@link LbsProvider LBS provider}.
 * There are two modes of operation:
 * Single location request and periodical updates.
 * In single location mode, a location that arrives before the timeout and has a location is delivered
 * to the listener; otherwise an empty location gets delivered once the timeout expires.
 * In periodical mode, the provider is stopped when the timer expires, but nothing is delivered.
 */
public class LocationRequestTimer implements LocationEventListener {
    public static final long MIN_TIMEOUT_MS = 10000;
    public static final long MAX_TIMEOUT_MS = 30000;

    public static final long HALF_DIVISOR = 2;
    public static final long RETRY_FACTOR = 2;
    public static final long QUARTER_DIVISOR = 4;
    private static final Logger LOG = LoggerFactory.getLogger(LocationRequestTimer.class);
    private final LocationEventListener listener;
    private final LbsProvider provider;
    private final ScheduledExecutorService executor;
    /**
     * The timeout and location events both claim completion through compareAndSet(false, true), so
     * only the first of them finishes a request; schedule re-arms it.
     */
    private final AtomicBoolean running;
    private Future<?> pendingTask;
    private long timeoutMs;
    private boolean providerStarted;

    /**
     * Creates the timer for a location request.
     *
     * @param lbsProvider defines tracking provider
     * @param executor    executor that runs the timeout
     * @param client      listener for this request or update
     */
    public LocationRequestTimer(LbsProvider lbsProvider, ScheduledExecutorService executor, LocationEventListener client) {
        Preconditions2.checkNotNullWithMessage(lbsProvider, "lbsProvider parameter can't be null.");
        Preconditions2.checkNotNullWithMessage(client, "client parameter can't be null.");
        this.listener = client;
        this.provider = lbsProvider;
        this.executor = executor;
        this.running = new AtomicBoolean();
    }

    // Splits the interval into the timed-update window and the remaining scheduled delay
    private Pair<Long, Long> computeDelays(long interval) {
        long initial;
        long retry;

        // Examples: 30000 gives (30000, 0), 90000 gives (60000, 30000), and 200000 gives (100000,
        // 100000).
        if (interval < 60000) {
            initial = interval;
            retry = 0L;
        } else if (interval < 120000) {
            initial = 60000L;
            retry = interval - 60000L;
        } else {
            initial = 2 * interval / QUARTER_DIVISOR;
            retry = initial;
        }

        return new Pair<>(initial, retry);
    }

    // clean up worker thread
    private void finish(boolean notFound) {
        if (running.compareAndSet(false, true)) {
            if (providerStarted) {
                provider.stop();
            }
            
            if (notFound) {
                deliver(null);
            }
        }
    }

    private void schedule(long delay, boolean notFound) {
        running.set(false);
        // Replaces the previous pending task without cancelling it.
        pendingTask = executor.schedule(()-> finish(notFound), delay, TimeUnit.MILLISECONDS);
    }

    private void deliver(LocationEvent location) {
        if ((location == null) || !location.hasLocation()) {
            LOG.error("cannot retrieve location in [{}] milliseconds", timeoutMs);
            // The empty event carries the provider's fallback flag.
            listener.onLocationEvent(new LocationEvent(null, provider.isFallbackAllowed()));
        } else {
            listener.onLocationEvent(location);
        }
    }

    @Override
    public void onLocationEvent(LocationEvent event) {
        Preconditions2.checkNotNullWithMessage(event, "location parameter can't be null.");

        // Events without a location are ignored and leave the timeout armed; pendingTask must
        // already be set by schedule.
        if ((event != null) && event.hasLocation() && running.compareAndSet(false, true)) {
            pendingTask.cancel(false);
            provider.stop();
            deliver(event);
        }
    }

    public void cancel() {
        if (providerStarted && (provider != null)) {
            provider.stop();
        }

        if (pendingTask != null) {
            pendingTask.cancel(false);
        }
    }

    public void startTimeout(long timeBudget) {
        // Keeps a 10 s margin: a 30000 ms budget gives a 20000 ms timeout. A budget of 10000 or
        // less makes the timeout fire immediately.
        timeoutMs = timeBudget - 10000;

        schedule(timeoutMs, true);

        // When this returns false, the timer marks the provider as started, so finish and cancel
        // stop it; otherwise they leave it running.
        if (provider.requestTimedUpdates(this, 60000L)) {
            providerStarted = false;
        } else {
            providerStarted = true;
            provider.trackListener(this);
        }
    }

    public void startPeriodic(long duration) {
        schedule(duration, false);

        final Pair<Long, Long> intervals = computeDelays(duration);
        final long dozeGranularity = intervals.getFirst();
        final long offset = intervals.getSecond();
        final long checkpoint = DateUtils2.getCurrentMillis();

        if (provider.requestTimedUpdates(this, dozeGranularity)) {
            providerStarted = false;
        } else {
            providerStarted = true;
            // The unused part of the first window is added to the offset. With offset 30000,
            // window 60000 and 500 ms already spent, the updates are scheduled in 89500 ms.
            final long nextRound = offset + Math.max(0L, dozeGranularity - (DateUtils2.getCurrentMillis() - checkpoint));
            provider.scheduleUpdates(this, nextRound);
        }
    }
}
