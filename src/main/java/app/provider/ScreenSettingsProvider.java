/*
 * Applies screen settings from ContentValues to ScreenSettings: auto brightness, screen-off
 * timeout, auto rotation and brightness level. Each setting is applied only when its key is
 * present, and the boolean result reports whether any of the four was applied.
 */
package app.provider;

import android.content.ContentValues;

import com.google.inject.Inject;

import java.util.Objects;

import app.screen.ScreenSettings;

public final class ScreenSettingsProvider {
    public final static Companion COMPANION = new Companion();
    private static final String AUTO_BRIGHTNESS_KEY = "auto_brightness";
    private static final String SCREEN_TIMEOUT_KEY = "screen_timeout";
    private static final String SCREEN_BRIGHTNESS_KEY = "screen_brightness";
    private final ScreenSettings screenSettingsManager;

    public static final class Companion {
        private Companion() {
        }
    }

    @Inject
    public ScreenSettingsProvider(ScreenSettings screenSettingsManager) {
        this.screenSettingsManager = screenSettingsManager;
    }

    /**
     * Keys are checked in a fixed order, and each present key is applied before the next one is
     * checked. For example, values holding only screen_timeout=30000 set a 30000 timeout and
     * return true, while empty values return false. A present key whose value converts to null
     * throws NullPointerException, and any settings applied before it stay applied. Null
     * contentValues throws on the first containsKey.
     */
    public final boolean applyValues(ContentValues contentValues) {
        boolean valuesApplied = false;
        if (contentValues.containsKey(AUTO_BRIGHTNESS_KEY)) {
            Boolean autoBrightnessEnabled = contentValues.getAsBoolean(AUTO_BRIGHTNESS_KEY);
            ScreenSettings screenSettings = this.screenSettingsManager;
            Objects.requireNonNull(autoBrightnessEnabled);
            screenSettings.setAutoBrightnessEnabled(autoBrightnessEnabled);
            valuesApplied = true;
        }
        if (contentValues.containsKey(SCREEN_TIMEOUT_KEY)) {
            Long timeOut = contentValues.getAsLong(SCREEN_TIMEOUT_KEY);
            ScreenSettings screenSettings = this.screenSettingsManager;
            Objects.requireNonNull(timeOut);
            screenSettings.setScreenOffTimeout(timeOut);
            valuesApplied = true;
        }
        // Auto rotation is keyed by the literal "accelerometer_rotation".
        if (contentValues.containsKey("accelerometer_rotation")) {
            Boolean autoRotateEnabled = contentValues.getAsBoolean("accelerometer_rotation");
            ScreenSettings screenSettings = this.screenSettingsManager;
            Objects.requireNonNull(autoRotateEnabled);
            screenSettings.setScreenRotationEnabled(autoRotateEnabled);
            valuesApplied = true;
        }
        if (contentValues.containsKey(SCREEN_BRIGHTNESS_KEY)) {
            Integer brightness = contentValues.getAsInteger(SCREEN_BRIGHTNESS_KEY);
            ScreenSettings screenSettings = this.screenSettingsManager;
            Objects.requireNonNull(brightness);
            screenSettings.setBrightness(brightness);
            // Returning true here matches setting the flag, since brightness is the last key
            // checked.
            return true;
        }
        return valuesApplied;
    }
}
