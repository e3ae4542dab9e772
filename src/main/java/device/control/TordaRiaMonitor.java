package device.control;

import com.google.inject.Inject;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.DateUtils2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks device inactivity and exposes the current inactive duration.
 */
@Subscriber
public final class TordaRiaMonitor {

    private static final Logger LOGGER = LoggerFactory.getLogger(TordaRiaMonitor.class);

    private final Supportable interactivityManager;
    private final TordaRiaTrackerStorage storage;

    /**
     * Constructor for constructor injection.
     *
     * @param interactivityManager        Manager to access device interactivity status.
     * @param tordaRiaTrackerStorage storage accessor for device inactivity values
     */
    @Inject
    public TordaRiaMonitor(final Supportable interactivityManager, final TordaRiaTrackerStorage tordaRiaTrackerStorage) {
        this.interactivityManager = interactivityManager;
        this.storage = tordaRiaTrackerStorage;
    }

    /**
     * Stores the current wall-clock time; a later screen-off overwrites an earlier one.
     */
    private void recordScreenOffTime() {
        storage.setLastScreenOffTime(DateUtils2.getCurrentMillis());
    }

    private void clearScreenOffTime() {
        storage.clearLastScreenOffTime();
    }

    /**
     * Retrieves the current inactive duration in milliseconds.
     *
     * <p>
     * Inactive duration is 0 if the device is interactive.
     * Otherwise, it's the duration for which device is inactive.
     * </p>
     *
     * @return the current inactive duration
     */
    @SuppressWarnings("squid:S2118")
    public long getInactiveMillis() {
        // Returns 0 while the manager reports support. Otherwise the result is now minus the
        // stored screen-off time: off at 1000, now 61000 gives 60000 ms.
        if (interactivityManager.isSupported()) {
            return 0;
        } else {
            return java.util.concurrent.TimeUnit.MILLISECONDS.toMillis(DateUtils2.getCurrentMillis() - storage.getLastScreenOffTime());
        }
    }

    /**
     * Update screen-off time according to the current screen state after startup.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public synchronized void onPostStartup() {
        if (interactivityManager.isSupported()) {
            LOGGER.debug("screen already on");
            clearScreenOffTime();
        } else {
            LOGGER.debug("screen already off");
            recordScreenOffTime();
        }
    }

    /**
     * Update screen-off time indicating device is becoming inactive.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF"))
    public synchronized void onScreenOff() {
        LOGGER.debug("screen turned off");
        recordScreenOffTime();
    }

    /**
     * Clear screen-off time indicating device is interactive again.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_ON"))
    public synchronized void onScreenOn() {
        LOGGER.debug("screen turned on");
        clearScreenOffTime();
    }
}
