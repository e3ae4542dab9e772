package app.macro;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.util2.StringUtils;

import com.google.inject.Inject;

/**
 * Gets device location macro.
 */
public class DeviceLocationMacro extends BaseMacro {
    public static final SettingsKey LOCATION_KEY = SettingsKey.of("Device", "DevLocation");

    private final SettingsStorage deviceStore;

    /**
     * Constructor.
     *
     * @param deviceStore the device store to use.
     */
    @Inject
    public DeviceLocationMacro(final SettingsStorage deviceStore) {
        super("mcdevicelocation");
        this.deviceStore = deviceStore;
    }

    @Override
    public String getValue() {
        // A missing setting becomes "".
        final String location = deviceStore.getSetting(LOCATION_KEY).asOptional().or("");

        // A non-empty value gets a leading backslash, for example "a\b" gives "\a\b". An empty
        // value stays empty.
        return !StringUtils.isNullOrEmpty(location)
                ? "\\" + location
                : location;
    }
}
