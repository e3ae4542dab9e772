package geofence;

import static app.util2.Preconditions2.checkNotNullWithMessage;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists geofence tuning values and per-fence state under keys that share the prefix from
 * getSettingsPrefix().
 */
@Subscriber
public class GeofenceSettings {

    /**
     * The default fence cooldown time.
     */
    private static final int DEFAULT_FENCE_COOLDOWN_TIME = 30;

    /**
     * The default minimum time interval between GPS location updates, in seconds.
     */
    static final int DEFAULT_LEVEL = 1;

    /**
     * Number of milliseconds in a second.
     */
    static final long MILLIS_PER_SECOND = 1000L;

    /**
     * The default value for the {@link #accuracyPaddingKey} setting.
     */
    private static final int DEFAULT_ACCURACY_PADDING = 2;

    /**
     * The default value for {@link #accuracyThresholdKey} setting.
     * A newer but less accurate location is ignored when its accuracy delta exceeds this value.
     */
    private static final int DEFAULT_ACCURACY_THRESHOLD = 75;

    /**
     * The default value, in seconds, for {@link #significantTimeDeltaKey} setting.
     * A location newer than the current one by more than this delta replaces it,
     * while a location older by more than this delta is discarded.
     */
    private static final int DEFAULT_SIGNIFICANT_TIME_DELTA = 45;

    /**
     * The default value for {@link #minimumAccuracyImprovementKey} setting.
     */
    private static final int DEFAULT_MIN_ACCURACY_IMPROVEMENT = 0;

    /**
     * The default value for consecutive points qualifiers for alerting
     */
    private static final int DEFAULT_CONSECUTIVE_POINTS = 1;

    /**
     * The default minimum time interval between network location updates, in seconds.
     */
    private static final int DEFAULT_MIN_UPDATE_TIME_NETWORK = 5;

    /**
     * The default value of the {@link #minUpdateDistanceGpsKey} setting.
     */
    private static final float DEFAULT_MIN_UPDATE_DISTANCE_GPS = 0.0f;

    /**
     * The default value of {@link #minUpdateDistanceNetworkKey} setting.
     */
    private static final float DEFAULT_MIN_UPDATE_DISTANCE_NETWORK = 50f;

    private static final Logger LOGGER = LoggerFactory.getLogger(GeofenceSettings.class);

    /**
     * Must stay above the key fields, which read it while they are initialized; an override of
     * getSettingsPrefix() runs before subclass fields exist.
     */
    private final String prefix = getSettingsPrefix();

    final SettingsKey lastGeolocationKey = SettingsKey.of(this.prefix, "LastGeolocation");
    final SettingsKey minUpdateTimeKey = SettingsKey.of(this.prefix, "MinUpdateTime");
    final SettingsKey minUpdateTimeGpsKey = SettingsKey.of(this.prefix, "MinUpdateTimeGps");
    final SettingsKey minUpdateTimeNetworkKey = SettingsKey.of(this.prefix, "MinUpdateTimeNetwork");
    final SettingsKey ignoreEdgeCollisionsKey = SettingsKey.of(this.prefix, "IgnoreEdgeCollisions");

    private final SettingsKey fenceCooldownTimeKey = SettingsKey.of(this.prefix, "FenceCooldownTime");
    private final SettingsKey consecutivePointsKey = SettingsKey.of(this.prefix, "ConsecutivePointsForAlert");

    private final SettingsKey accuracyPaddingKey = SettingsKey.of(this.prefix, "AccuracyPadding");
    private final SettingsKey significantTimeDeltaKey = SettingsKey.of(this.prefix, "SignificantTimeDelta");
    private final SettingsKey minimumAccuracyImprovementKey = SettingsKey.of(this.prefix, "MinimumAccuracyImprovement");
    private final SettingsKey accuracyThresholdKey = SettingsKey.of(this.prefix, "AccuracyThreshold");

    private final SettingsKey minUpdateDistanceGpsKey = SettingsKey.of(this.prefix, "MinUpdateDistanceGps");
    private final SettingsKey minUpdateDistanceNetworkKey = SettingsKey.of(this.prefix, "MinUpdateDistanceNetwork");

    private final SettingsStorage settingsStorage;

    /**
     * Cached copy: holds DEFAULT_CONSECUTIVE_POINTS until onPostStartup loads the stored value,
     * and setConsecutivePoints updates storage and cache together.
     */
    private int consecutivePoints;

    @Inject
    public GeofenceSettings(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
        this.consecutivePoints = DEFAULT_CONSECUTIVE_POINTS;
    }

    /**
     * Stores a geolocation in the settings storage.
     *
     * @param settingsKey the storage key for the geolocation.
     * @param geolocation the geolocation to store.
     */
    private void storeGeolocation(final SettingsKey settingsKey, final GeoPoint geolocation) {
        // Rejects null before anything is written, so storage never holds a null point.
        checkNotNullWithMessage(geolocation, "geolocation parameter can't be null.");

        // Six fractional digits, used only for the debug line; the value handed to storage is the
        // unformatted GeoPoint.
        final NumberFormat format = new DecimalFormat("###.######");
        this.settingsStorage.put(settingsKey, StorageValue.ofObject(geolocation));

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("{} was set to {};{}",
                    settingsKey,
                    format.format(geolocation.getLatitude()),
                    format.format(geolocation.getLongitude()));
        }
    }

    private Optional<GeoPoint> loadCooldownGeolocation(final int fenceId) {
        return readGeolocation(cooldownGeolocationKey(fenceId));
    }

    /**
     * Get minimum time interval between location updates, in seconds.
     *
     * @return interval in seconds.
     */
    private Optional<Integer> loadMinUpdateTime() {
        return this.settingsStorage.get(this.minUpdateTimeKey).asInteger();
    }

    /**
     * Reads a geolocation from the settings storage.
     *
     * @param settingsKey the storage key for the geolocation.
     * @return an Optional of the geolocation that is returned by the storage key or {@link Optional#absent()}
     *         if it cannot be found.
     */
    private Optional<GeoPoint> readGeolocation(final SettingsKey settingsKey) {
        // Returns a new GeoPoint built from the stored coordinates, not the stored object.
        double latitude;
        double longitude;

        final GeoPoint mobileCoords = this.settingsStorage.get(settingsKey).asObject(GeoPoint.class).orNull();
        final String location = settingsKey.toString();

        if (mobileCoords == null) {
            LOGGER.debug("{} coordinate was not found in settings storage.", location);
            return Optional.absent();
        }

        // On a parse failure the entry is removed, so the next read returns absent instead of
        // failing again.
        try {
            latitude = mobileCoords.getLatitude();
            longitude = mobileCoords.getLongitude();

            LOGGER.debug("{} Coordinate was {}, {}",
                new Object[] {
                    location,
                    latitude,
                    longitude
                });

            return Optional.of(new GeoPoint(latitude, longitude));
        } catch (final NumberFormatException e) {
            LOGGER.warn("Couldn't parse {} location", location, e);
            // delete the old value since it was corrupted
            this.settingsStorage.remove(settingsKey);
        }

        return Optional.absent();
    }

    /**
     * False when the setting has never been stored.
     */
    public boolean isIgnoreEdgeCollisions() {
        return this.settingsStorage.get(this.ignoreEdgeCollisionsKey)
                .asBoolean()
                .or(false);
    }

    /**
     * Clears the saved cooldown geolocation for a given fence from the settings storage.
     *
     * @param fenceId the fence identifier.
     */
    void clearCooldownGeolocation(final int fenceId) {
        this.settingsStorage.remove(cooldownGeolocationKey(fenceId));
        LOGGER.debug("cooldown last Coordinate is deleted for fence {}", fenceId);
    }

    /**
     * Clears whether or not a previous state of being 'inside' of a fence has been saved.
     *
     * @param fenceId the fence identifier to clear the value for.
     */
    void clearLastLocationInFence(final int fenceId) {
        this.settingsStorage.remove(lastLocationInFenceKey(fenceId));
        LOGGER.debug("isLastLocationInFence is deleted for fence {}", fenceId);
    }

    int getAccuracyPadding() {
        return this.settingsStorage.get(this.accuracyPaddingKey)
                .asInteger()
                .or(DEFAULT_ACCURACY_PADDING);
    }

    public int getAccuracyThreshold() {
        return this.settingsStorage.get(this.accuracyThresholdKey)
                .asInteger()
                .or(DEFAULT_ACCURACY_THRESHOLD);
    }

    int getConsecutivePoints() {
        return consecutivePoints;
    }

    /**
     * Per-fence key: fence 7 and fence 8 get separate cooldown points under the same base name.
     */
    SettingsKey cooldownGeolocationKey(final int fenceId) {
        return SettingsKey.of(this.prefix, "LastCooldownGeolocation", fenceId);
    }

    int getFenceCooldownTime() {
        return this.settingsStorage.get(this.fenceCooldownTimeKey)
                .asInteger()
                .or(DEFAULT_FENCE_COOLDOWN_TIME);
    }

    /**
     * An absent entry, including one removed by clearLastLocationInFence, reads as 4.
     */
    int getLastLocationInFenceValue(final int fenceId) {
        return this.settingsStorage.get(lastLocationInFenceKey(fenceId))
                .asInteger()
                .or(4);
    }

    SettingsKey lastLocationInFenceKey(final int fenceId) {
        return SettingsKey.of(this.prefix, "IsLastLocationInFence", fenceId);
    }

    /**
     * Gets the cooldown geolocation for the fence in the cooldown state, if it exists,
     * otherwise it gets the last geolocation that was received by the agent.
     *
     * @return an Optional of the geolocation that is returned by the storage key or {@link Optional#absent()}
     *         if it cannot be found.
     */
    public Optional<GeoPoint> getCooldownOrLastGeolocation(final int fenceId) {
        // Optional.or takes a value, so the last geolocation is read, and logged or removed if
        // corrupt, even when a cooldown point exists.
        return loadCooldownGeolocation(fenceId).or(readGeolocation(this.lastGeolocationKey));
    }

    float getMinUpdateDistanceGps() {
        return this.settingsStorage.get(this.minUpdateDistanceGpsKey)
                .asFloat()
                .or(DEFAULT_MIN_UPDATE_DISTANCE_GPS);
    }

    float getMinUpdateDistanceNetwork() {
        return this.settingsStorage.get(this.minUpdateDistanceNetworkKey)
                .asFloat()
                .or(DEFAULT_MIN_UPDATE_DISTANCE_NETWORK);
    }

    /**
     * A stored shared MinUpdateTime overrides the GPS-specific value; with neither stored the
     * result is 1 s * 1000 = 1000 ms.
     */
    long getMinUpdateTimeGpsMillis() {
        return loadMinUpdateTime()
                .or(this.settingsStorage.get(minUpdateTimeGpsKey).asInteger())
                .or(DEFAULT_LEVEL) * MILLIS_PER_SECOND;
    }

    /**
     * Same precedence as the GPS interval; the default gives 5 * 1000 = 5000 ms.
     */
    long getMinUpdateTimeNetworkMillis() {
        return loadMinUpdateTime()
                .or(this.settingsStorage.get(minUpdateTimeNetworkKey).asInteger())
                .or(DEFAULT_MIN_UPDATE_TIME_NETWORK) * MILLIS_PER_SECOND;
    }

    public int getMinimumAccuracyImprovement() {
        return this.settingsStorage.get(this.minimumAccuracyImprovementKey)
                .asInteger()
                .or(DEFAULT_MIN_ACCURACY_IMPROVEMENT);
    }

    public String getSettingsPrefix() {
        return "Geofencing-Agent";
    }

    /**
     * Stored in seconds, returned in milliseconds: the default 45 becomes 45000.
     */
    public long getSignificantTimeDeltaMillis() {
        return this.settingsStorage.get(this.significantTimeDeltaKey)
                .asInteger()
                .or(DEFAULT_SIGNIFICANT_TIME_DELTA)
                * MILLIS_PER_SECOND;
    }

    /**
     * The cached consecutive-points value is refreshed only on this event; before it, the default
     * applies.
     */
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")
    })
    public void onPostStartup() {
        this.consecutivePoints = this.settingsStorage.get(this.consecutivePointsKey)
                .asInteger()
                .or(DEFAULT_CONSECUTIVE_POINTS);
    }

    /**
     * Clears the 'last' geolocation that was received by the agent.
     */
    void clearLastGeolocation() {
        this.settingsStorage.remove(this.lastGeolocationKey);
        LOGGER.debug("Last Coordinate is deleted");
    }

    /**
     * Writes storage first, then the cache, so the cached value never differs from a successful
     * write.
     */
    public void setConsecutivePoints(final int value) {
        this.settingsStorage.put(this.consecutivePointsKey, StorageValue.of(value));

        this.consecutivePoints = value;
    }

    /**
     * Stores a geolocation in the cooldown state for the given fence identifier.
     *
     * @param fenceId the fence identifier to store the cooldown state location for.
     * @param geolocation the geolocation to store.
     */
    void storeCooldownGeolocation(final int fenceId, final GeoPoint geolocation) {
        storeGeolocation(cooldownGeolocationKey(fenceId), geolocation);
    }

    /**
     * Stores whether or not the current state is 'inside' of a fence for a given fenceId.
     *
     * @param fenceId the fence identifier to store the value for.
     */
    void storeLastLocationInFence(final int fenceId, final int value) {
        this.settingsStorage.put(lastLocationInFenceKey(fenceId), StorageValue.of(value));
    }

    /**
     * Stores the 'last' geolocation that was received by the agent.
     *
     * @param geolocation the geolocation to store.
     */
    void storeLastGeolocation(final GeoPoint geolocation) {
        storeGeolocation(this.lastGeolocationKey, geolocation);
    }
}
