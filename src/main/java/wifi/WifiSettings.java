package wifi;

import javax.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * <p>
 * Provides access to Wi-Fi settings values.
 * </p>
 */
public final class WifiSettings {

    /**
     * There is only one companion instance, created when the class loads.
     */
    public static final WifiSettingsCompanion Companion = new WifiSettingsCompanion(null);

    private final SettingsStorage settingsStorage;

    /**
     * <p>
     * Creates {@link WifiSettings} with provided {@link SettingsStorage} which is used for reading settings.
     * </p>
     *
     * @param settingsStorage provides access to settings
     */
    @Inject
    public WifiSettings(SettingsStorage settingsStorage) {
        Intrinsics.checkNotNullParameter(settingsStorage, "settingsStorage");
        this.settingsStorage = settingsStorage;
    }

    public static final class WifiSettingsCompanion {
        public WifiSettingsCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private WifiSettingsCompanion() {}
    }

    /**
     * All three keys sit under the DeviceFeature section, so renaming it moves every key at once.
     */
    private static final SettingsKey FEATURE_GROUP_KEY = SettingsKey.of("DeviceFeature");

    private static final SettingsKey MIN_SECURITY_LEVEL_KEY;
    static {
        SettingsKey key = FEATURE_GROUP_KEY.withKey("MinimumWifiSecurityLevel");
        Intrinsics.checkNotNullExpressionValue(key, "withKey(...)");
        MIN_SECURITY_LEVEL_KEY = key;
    }

    private static final SettingsKey DISABLE_CHANGES_KEY = FEATURE_GROUP_KEY.withKey("DisableWifiChanges");

    private static final SettingsKey DISABLE_PROFILES_KEY = FEATURE_GROUP_KEY.withKey("DisableWifiProfiles");


    /**
     * <p>
     * Returns minimum Wi-Fi security level.
     * </p>
     *
     * @return current minimum security level settings or 0 if it is not set
     */
    public final int getMinimumSecurityLevel() {
        // An unset level reads as 0; any stored integer is returned unchanged, with no range
        // check.
        Object value = settingsStorage.getValue(MIN_SECURITY_LEVEL_KEY).getInteger().or(0);
        Intrinsics.checkNotNullExpressionValue(value, "or(...)");
        return ((Number) value).intValue();
    }

    public final SettingsStorage getSettingsStorage() {
        return settingsStorage;
    }

    /**
     * Checks if Wi-Fi changes are disabled via settings.
     *
     * @return {@code true} if disabled, {@code false} otherwise.
     */
    public final boolean isWifiChangesDisabled() {
        // An unset flag reads as false, so Wi-Fi changes stay allowed by default.
        Object value = settingsStorage.getValue(DISABLE_CHANGES_KEY).getBoolean().or(false);
        Intrinsics.checkNotNullExpressionValue(value, "or(...)");
        return (Boolean) value;
    }

    /**
     * Checks if Wi-Fi profiles are disabled via settings.
     *
     * @return {@code true} if disabled, {@code false} otherwise.
     */
    public final boolean isWifiProfilesDisabled() {
        // An unset flag reads as false, so Wi-Fi profiles stay allowed by default.
        Object value = settingsStorage.getValue(DISABLE_PROFILES_KEY).getBoolean().or(false);
        Intrinsics.checkNotNullExpressionValue(value, "or(...)");
        return (Boolean) value;
    }
}
