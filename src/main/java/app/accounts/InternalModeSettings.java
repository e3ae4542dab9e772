/*
 * Keeps the internal mode flag under the Logging/InternalMode key. An unset flag reads as false,
 * and reset removes the key so that it reads false again.
 */
package app.accounts;

import javax.inject.Inject;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

public class InternalModeSettings {
    protected static final SettingsKey INTERNAL_MODE_KEY = SettingsKey.of("Logging", "InternalMode");

    private final SettingsStorage settingsStore;

    @Inject
    public InternalModeSettings(SettingsStorage settingsStore) {
        this.settingsStore = settingsStore;
    }

    public void resetInternalMode() {
        settingsStore.remove(INTERNAL_MODE_KEY);
    }

    public boolean isInternalMode() {
        return settingsStore.get(INTERNAL_MODE_KEY).asBoolean().or(false);
    }

    public void setInternalMode(boolean isInternalMode) {
        StorageValue internalModeState = StorageValue.of(isInternalMode);
        settingsStore.put(INTERNAL_MODE_KEY, internalModeState);
    }


}
