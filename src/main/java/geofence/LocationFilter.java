package geofence;

import app.location.LbsProvider;
import app.location.LocationEvent;
import app.location.LocationEventListener;
import app.location.LocationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the best fix seen while started; subclasses react through onBetterLocation.
 */
public abstract class LocationFilter implements LocationEventListener, LocationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocationFilter.class);
    private final LbsProvider locationManager;
    private final GeofenceSettings settings;

    /**
     * Not cleared by stop(), so the last best fix stays readable after tracking ends.
     */
    private LocationFix bestLocation;
    private boolean started;

    LocationFilter(final LbsProvider locationManager, final GeofenceSettings settings) {
        this.locationManager = locationManager;
        this.settings = settings;
    }

    /**
     * Difference in accuracy between the given location and the current best location,
     * truncated to an int.
     */
    private int getAccuracyDelta(final LocationFix location) {
        // Requires a non-null bestLocation. The cast truncates toward zero: 0.9 and -0.9 both
        // become 0. A positive result means the new fix scores worse.
        return (int) (location.getAltitude2() - bestLocation.getAltitude2());
    }

    private long getTimeDelta(final LocationFix location) {
        return location.getTime2() - bestLocation.getTime2();
    }

    /**
     * Determines whether one LocationFix reading is better than the current LocationFix
     * fix.
     *
     * @param location The new LocationFix that you want to evaluate
     * @return true if the new LocationFix is better than the current one
     */
    private boolean isBetterLocation(final LocationFix location) {
        // A new location is always better than no location
        if (this.bestLocation == null) {
            return true;
        }
        // With the default 45000 ms, a delta of 50000 accepts the fix and -50000 rejects it before
        // any accuracy test.
        final long timeDelta = getTimeDelta(location);

        if (isNewerThanSignificantDelta(timeDelta)) {
            // If it's been more than the significant time delta since the current LocationFix,
            // use the new LocationFix because the user has likely moved.
            return true;
        } else if (isOlderThanSignificantDelta(timeDelta)) {
            // If the new LocationFix is older by more than the significant time delta, it must be worse
            return false;
        }

        // A zero delta counts as not newer.
        final boolean isNewer = isPositive(timeDelta);

        // Applies to older fixes in the window too: with the default 0, any fix whose delta is not
        // positive wins.
        if (isAccuracyWithinPadding(location)) {
            return true;
        }

        if (isNewer && !isLessAccurate(location)) {
            // If the new LocationFix is newer and not less accurate, keep it.
            return true;
        }

        // A newer but less accurate LocationFix is kept only within the accuracy threshold
        // and when it comes from the same provider
        return isNewer 
                && !isAccuracyThresholdExceeded(location)
                && isSameProvider(location);
    }

    private boolean isSameProvider(final LocationFix location) {
        return equalsNullSafe(location.getProvider3(), this.bestLocation.getProvider3());
    }

    private boolean isLessAccurate(final LocationFix location) {
        return getAccuracyDelta(location) > 0;
    }

    /**
     * @param location the new location.
     * @return true if the accuracy delta does not exceed the minimum accuracy improvement setting.
     */
    private boolean isAccuracyWithinPadding(final LocationFix location) {
        return getAccuracyDelta(location) <= this.settings.getMinimumAccuracyImprovement();
    }

    private static boolean isPositive(final long timeDelta) {
        return timeDelta > 0;
    }

    private static boolean equalsNullSafe (final String a, final String b) {
        if (a == null) {
            return b == null;
        } else {
            return a.equals(b);
        }
    }

    /**
     * With the default 75, a delta of 80 is rejected and 75 is accepted.
     */
    private boolean isAccuracyThresholdExceeded(final LocationFix loc) {
        final int accuracyDelta = getAccuracyDelta(loc);
        final int accuracyThreshold = this.settings.getAccuracyThreshold();

        if (accuracyDelta > accuracyThreshold) {
            LOGGER.debug("Ignoring location since accuracyDelta {} = but accuracyThreshold = {}",
                    accuracyDelta,
                    accuracyThreshold);

            return true;
        }

        return false;
    }

    private boolean isNewerThanSignificantDelta(final long timeDelta) {
        return timeDelta > this.settings.getSignificantTimeDeltaMillis();
    }

    private boolean isOlderThanSignificantDelta(final long timeDelta) {
        return timeDelta < -this.settings.getSignificantTimeDeltaMillis();
    }

    protected abstract void onBetterLocation();

    @Override
    public void onLocationEvent(final LocationEvent event) {
        final LocationFix location = event.getLocation();

        LOGGER.debug("filter: {} location: {}", getFilterId(), location);

        // Events before start(), after stop(), or with no location are ignored.
        if (this.started && location != null && isBetterLocation(location)) {
            LOGGER.debug("location is better for filter: {}", getFilterId());
            this.bestLocation = location;
            onBetterLocation();
        }
    }

    LocationFix getBestLocation() {
        return bestLocation;
    }

    protected abstract String getFilterId();

    @Override
    public void start() {
        this.locationManager.trackListener(this);
        started = true;

        LOGGER.debug("MinimumAccuracyChange: {} AccuracyThreshold: {} SignificantTimeDelta: {}",
                this.settings.getMinimumAccuracyImprovement(),
                this.settings.getAccuracyThreshold(),
                this.settings.getSignificantTimeDeltaMillis());
    }

    @Override
    public void stop() {
        // Cleared before stopping the provider so late events are dropped.
        started = false;
        this.locationManager.stop();
    }
}
