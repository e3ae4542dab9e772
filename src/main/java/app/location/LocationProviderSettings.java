package app.location;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import com.google.inject.Inject;

/**
 * GPS provider settings.
 */
public class LocationProviderSettings {
    private static final String PROVIDER_GROUP = "LocationProvider";
    private static final String MOCK_GPS_NAME = "mockgps";

    /**
     * Stored provider modes. NONE means no preference and enables both sensor and network updates.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_SENSORS = 1;
    private static final int MODE_NETWORK = 2;
    /**
     * Defaults when keys are missing: no distance filter and one update per second.
     */
    private static final float DEFAULT_MIN_DISTANCE = 0f;
    private static final long DEFAULT_MIN_TIME_MS = 1000;
    private static final SettingsKey PROVIDER_KEY = SettingsKey.of(PROVIDER_GROUP, "provider");
    /**
     * Mock GPS lives in the "Comm" group, not the provider group. Any nonzero value enables it.
     */
    private static final SettingsKey MOCK_GPS_KEY = SettingsKey.of("Comm", MOCK_GPS_NAME);
    private static final SettingsKey MIN_DISTANCE_KEY =
            SettingsKey.of(PROVIDER_GROUP, "minimumDistanceForProvidingNewLocation");
    private static final SettingsKey MIN_TIME_KEY =
            SettingsKey.of(PROVIDER_GROUP, "minimumTimeIntervalForProvidingNewLocation");

    private final SettingsStorage settings;

    @Inject
    public LocationProviderSettings(SettingsStorage settings) {
        this.settings = settings;
    }

    /**
     * Values outside 0..2 are treated like NONE, so a bad stored mode still enables both
     * providers.
     */
    private static boolean isInvalidMode(int mode) {
        return mode < MODE_NONE || mode > MODE_NETWORK;
    }

    /**
     * Return minimum distance for providing a new location.
     *
     * @return minimum distance.
     */
    public float getMinimumDistance() {
        return settings.getValue(MIN_DISTANCE_KEY).getFloat().or(DEFAULT_MIN_DISTANCE);
    }

    /**
     * Return minimum time interval for providing a new location.
     *
     * @return minimum time.
     */
    public long getMinimumTime() {
        return settings.getValue(MIN_TIME_KEY).getLong().or(DEFAULT_MIN_TIME_MS);
    }

    /**
     * Return state of gps provider.
     *
     * @return true if satellite mode is enabled.
     */
    public boolean isSensorModeEnabled() {
        // A missing value reads as NONE, so sensor mode is on by default.
        final int mode = settings.getValue(PROVIDER_KEY).getInteger().or(MODE_NONE);
        return mode == MODE_SENSORS || mode == MODE_NONE || isInvalidMode(mode);
    }

    /**
     * Return state of network location provider.
     *
     * @return true if network mode is enabled.
     */
    public boolean isNetworkModeEnabled() {
        final int mode = settings.getValue(PROVIDER_KEY).getInteger().or(MODE_NONE);
        return mode == MODE_NETWORK || mode == MODE_NONE || isInvalidMode(mode);
    }

    /**
     * Check if mock GPS is enabled.
     *
     * @return true if mock GPS is enabled.
     */
    public boolean isMockGpsEnabled() {
        return settings.getValue(MOCK_GPS_KEY).getInteger().or(MODE_NONE) != MODE_NONE;
    }
}
