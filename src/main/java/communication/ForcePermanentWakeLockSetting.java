/*
 * Boolean setting stored under Comm/ForcePermanentWakeLock that reads as false when unset, using
 * the inherited stored-boolean helpers.
 */
package communication;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class ForcePermanentWakeLockSetting extends StoredBooleanSetting {
	private static final SettingsKey KEY = SettingsKey.of("Comm", "ForcePermanentWakeLock");
    private static final boolean DEFAULT_VALUE = false;

    @Inject
    public ForcePermanentWakeLockSetting(SettingsStorage settings) {
        super(settings, KEY, DEFAULT_VALUE);
    }
}
