package app.attributes;

import com.google.inject.Inject;

import java.util.Map;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

/**
 * The device's custom attributes: the "CustomAttr" section of the settings, which the server writes
 * with writeprivateprofstring (each write there announces net.quaritor.mobicontrol.customattr.UPDATE).
 */
public class CustomAttributeStore {
    public static final String SECTION_NAME = "CustomAttr";

    private final SettingsStorage settingsStorage;

    @Inject
    public CustomAttributeStore(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * The attribute's value, or null when the device has none of that name.
     */
    public String getValue(final String name) {
        return settingsStorage.getValue(SettingsKey.of(SECTION_NAME, name)).getString().orNull();
    }

    public String getAttribute(final String name) {
        return getValue(name);
    }

    /**
     * Every attribute by name.
     */
    public Map<String, String> getCustomAttributes() {
        return settingsStorage.getSection(SECTION_NAME).getStringValues();
    }
}
