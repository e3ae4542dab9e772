/*
 * Persists the last screen-off time as a long in settings storage under the TordaRiaTracker
 * section, with operations to read, clear and set it.
 */
package device.control;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.DateUtils2;

public final class TordaRiaTrackerStorage {

    private static final String SECTION_NAME = "TordaRiaTracker";
    private static final String KEY_NAME = "LastScreenOffTime";
    private static final SettingsKey SCREEN_OFF_KEY = SettingsKey.of(SECTION_NAME, KEY_NAME);
    private final SettingsStorage settingsStorage;

    @Inject
    public TordaRiaTrackerStorage(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public long getLastScreenOffTime() {
        // When no time is stored, for example after clearLastScreenOffTime, the current time is
        // returned, so a caller subtracting it from now gets about zero.
        return settingsStorage.get(SCREEN_OFF_KEY).asLong().or(DateUtils2.getCurrentMillis());
    }

    public void clearLastScreenOffTime() {
        settingsStorage.remove(SCREEN_OFF_KEY);
    }

    public void setLastScreenOffTime(final long screenOffTime) {
        settingsStorage.put(SCREEN_OFF_KEY, StorageValue.of(screenOffTime));
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion COMPANION = new Companion();
}
