/*
 * Converts between an enum constant, an integer code and the string form of the matching
 * Settings.Secure location mode. Both lookups scan the constants in declaration order and fall
 * back to UNKNOWN, so they never return null.
 */
package app.featurecontrol;

import android.provider.Settings;

public enum LocationMode {
    NOT_IMPOSED(0, ""),
    DISABLED(1, String.valueOf(Settings.Secure.LOCATION_MODE_OFF)),
    HIGH_ACCURACY(2, String.valueOf(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)),
    GPS_ONLY(3, String.valueOf(Settings.Secure.LOCATION_MODE_SENSORS_ONLY)),
    BATTERY_SAVING(4, String.valueOf(Settings.Secure.LOCATION_MODE_BATTERY_SAVING)),
    UNKNOWN(-1, "");

    private final int code;
    private final String secureSettings;

    LocationMode(final int code, final String secureSettings) {
        this.code = code;
        this.secureSettings = secureSettings;
    }

    /**
     * A null argument matches nothing and yields UNKNOWN. NOT_IMPOSED and UNKNOWN hold the same
     * string, so a match on it returns NOT_IMPOSED because it is declared first.
     */
    public static LocationMode fromSecureSetting(final String secureSettings) {
        for (final LocationMode mode : LocationMode.values()) {
            if (mode.secureSettings.equals(secureSettings)) {
                return mode;
            }
        }

        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    public String getSecureSettings() {
        return secureSettings;
    }

    /**
     * For example, 3 returns GPS_ONLY, while 9 matches nothing and returns UNKNOWN.
     */
    public static LocationMode valueOf(final int code) {
        for (final LocationMode mode : LocationMode.values()) {
            if (mode.getCode() == code) {
                return mode;
            }
        }
        return UNKNOWN;
    }
}
