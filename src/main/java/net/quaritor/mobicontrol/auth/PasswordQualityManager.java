package net.quaritor.mobicontrol.auth;

/**
 * Maps between settings values, Android system quality constants and PasswordQuality. In the
 * implementation, unknown inputs yield a fallback quality rather than null.
 */
public interface PasswordQualityManager {

    /**
     * Static access point to the single Companion instance. Its private constructor allows no
     * other instances.
     */
    PasswordQualityManager.Companion companion = PasswordQualityManager.Companion.$$INSTANCE;

    /**
     * Must stay equal to Companion.UNSPECIFIED_SETTINGS_QUALITY, which repeats the same -1.
     */
    int UNSPECIFIED_SETTINGS_QUALITY = -1;

    /**
     * Converts complexity setting value from settings
     * to {@link PasswordQuality} value.
     *
     * @param complexity complexity value from settings.
     * @return {@link PasswordQuality} instance.
     * @see PasswordPolicy
     */
    PasswordQuality fromComplexitySetting(int complexity);

    /**
     * Converts password quality value from settings
     * to {@link PasswordQuality} value.
     *
     * @param settingsQuality quality value from settings.
     * @return {@link PasswordQuality} instance.
     * @see PasswordPolicy
     */
    PasswordQuality fromSettings(int settingsQuality);

    /**
     * Converts system password quality value
     * to {@link PasswordQuality} value.
     *
     * @param systemQuality quality value as defined by Android.
     * @return {@link PasswordQuality} instance.
     * @see android.app.admin.DevicePolicyManager
     */
    PasswordQuality fromSystemQuality(int systemQuality);

    /**
     * Adjust currently active password quality if needed
     *
     * @param settingsPasswordQuality Password quality from settings.
     * @param weakPasswordEnabled     True if weak password is enabled.
     * @return adjusted password quality taking into consideration weak password setting.
     */
    PasswordQuality adjustPasswordQuality(PasswordQuality settingsPasswordQuality, boolean weakPasswordEnabled);

    final class Companion {
        public static final int UNSPECIFIED_SETTINGS_QUALITY = -1;
        static final PasswordQualityManager.Companion $$INSTANCE = new PasswordQualityManager.Companion();

        private Companion() {
        }
    }
}
