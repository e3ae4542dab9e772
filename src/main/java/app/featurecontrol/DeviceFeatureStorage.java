/*
 * Gives package code string-level reads and writes to the DeviceFeature section of the injected
 * SettingsStorage, plus access to the whole section.
 */
package app.featurecontrol;

import javax.inject.Inject;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

public class DeviceFeatureStorage extends SectionPayload {
    public static final String featureName  = "DeviceFeature";
    static final String emptyValue          = "";

    @Inject
    public DeviceFeatureStorage(SettingsStorage storage) {
        super(featureName, storage);
    }

    SettingsSection getFeatureSettings() {
        return storage.getSection(featureName);
    }

    String getStringValue(String keyName) {
        // Falls back to emptyValue when the key holds no string value.
        return storage.get(SettingsKey.of(featureName, keyName)).asString().or(emptyValue);
    }

    boolean storeValue(String keyName, String value) {
        // Returns whatever storage.put reports; the key is rebuilt from featureName on each call.
        return storage.put(SettingsKey.of(featureName, keyName), StorageValue.of(value));
    }
}
