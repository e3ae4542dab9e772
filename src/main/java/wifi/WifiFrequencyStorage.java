/*
 * Keeps the chosen frequency band as a string under the Band key of the WifiFrequency settings
 * section.
 */
package wifi;

import javax.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

public class WifiFrequencyStorage {
    private static final String SECTION = "WifiFrequency";
    static final SettingsKey BAND_KEY = SettingsKey.of(SECTION, "Band");
    private final SettingsStorage settingsStorage;


    @Inject
    public WifiFrequencyStorage(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Removes the whole WifiFrequency section, not only the band key.
     */
    void clear() {
        settingsStorage.deleteSection(SECTION);
    }


    /**
     * Returns an empty string when no band is stored, so callers must handle "" rather than null.
     */
    String getBand() {
        return settingsStorage.getValue(BAND_KEY).asString().or("");
    }

    void setBand(String key) {
        settingsStorage.setValue(BAND_KEY, StorageValue.of(key));
    }

}
