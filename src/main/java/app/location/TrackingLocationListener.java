package app.location;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles listener resources for {@link LbsProvider LBS provider} in periodical mode.
 *
 */
public class TrackingLocationListener implements LocationEventListener {

    /**
     * Tracking is capped at one hour.
     */
    protected static final int MAX_INTERVAL_MS = 1000 * 3600;         // in milliseconds

    private final LbsProvider lbsProvider;
    private final AbstractLocationListener listener;

    private LocationEvent lastLocation;
    private boolean hasPending;
    private Timer timer;

    /**
     * Creates the tracking listener.
     *
     * @param lbsProvider defines tracking provider
     * @param listener    listener for this request or update
     */
    public TrackingLocationListener(LbsProvider lbsProvider, AbstractLocationListener listener) {
        this.listener = listener;
        this.lbsProvider = lbsProvider;
    }

    private void resetTracking() {
        stopTimer();
        listener.onReset();
    }

    private void deliverIfValid(LocationEvent location) {
        if (location.hasLocation()) {
            listener.onLocationEvent(location);
        }
    }

    // Events from the provider; the latest one is kept until the timer delivers it.
    @Override
    public synchronized void onLocationEvent(LocationEvent location) {
        // Events without a fix are ignored; a newer fix overwrites an undelivered one, so only the
        // latest is delivered.
        if ((location != null) && (location.getLocation() != null)) {
            lastLocation = location;
            hasPending = true;
        }
    }

    public synchronized void stopTimer() {
        lbsProvider.stop();

        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Start updating GPS location. Limits the tracking time and the delivery interval to the listener.
     *
     * @param durationMs  max duration of location updates in milliseconds
     * @param dozeDelayMs interval of deliveries to the listener in milliseconds
     */
    public synchronized void startTracking(final long durationMs, final long dozeDelayMs) {
        // Ends any previous run before a new timer is created.
        stopTimer();
        // A duration of zero, a negative one, or one over an hour becomes 3600000. The interval is
        // capped at the duration: 30000 with 60000 gives 30000. Timer rejects a non-positive
        // period, so dozeDelayMs must be above zero.
        final long tracker_duration = ((durationMs > MAX_INTERVAL_MS) || (durationMs <= 0)) ? MAX_INTERVAL_MS : durationMs;
        final long doze_time = (tracker_duration > dozeDelayMs) ? dozeDelayMs : tracker_duration;
        final long startMs = System.currentTimeMillis();

        timer = new Timer("gps-tr-" + System.currentTimeMillis());
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final LocationEvent pending;
                synchronized (TrackingLocationListener.this) {
                    pending = hasPending ? lastLocation : null;
                    hasPending = false;
                }
                if (pending != null) {
                    deliverIfValid(pending);
                }
                // Stop GPS activity if max tracking time exceeded....
                final long currentTimeMs = System.currentTimeMillis();
                // Checked only on each tick, so tracking can run up to one interval past its
                // duration.
                if (((currentTimeMs - startMs) > tracker_duration)) {
                    resetTracking();
                }
            }
        }, doze_time, doze_time);
        // Provider tracking starts only after the timer is scheduled.
        lbsProvider.trackListener(this);
    }
}
