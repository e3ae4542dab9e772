package device.snapshot;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;

import app.util2.BuildInformation;
import app.util2.KeyValueStore;
import app.util2.StringUtils;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One shared instance serves every snapshot; it keeps no state beyond its injected dependencies.
 */
@Singleton
public class PersonalizedDeviceNameItem extends SnapshotItem
        implements NamedValueProvider<String> {
    public static final String DEVICE_NAME_KEY = "device_name";
    private static final Logger LOG = LoggerFactory.getLogger(PersonalizedDeviceNameItem.class);
    /**
     * The two rules act on different characters and neither one produces the other's key, so the
     * order they run in does not change the result.
     */
    private static final Map<String, String> CHARACTER_REPLACEMENTS = ImmutableMap.of(
        // Replace the serialization delineator character with the Greek question mark character.
        // We can't have a delineator in the device name value since it will break serialization.
        ";", "\u037e",
        // Replace double quotes with two single quotes.
        "\"", "''"
    );

    //region Dependencies
    private final SecureSettingsManager secureSettings;
    private final BuildInformation deviceInfo;
    //endregion

    @Inject
    public PersonalizedDeviceNameItem(final SecureSettingsManager secureSettings,
                                      final BuildInformation deviceInfo) {
        this.secureSettings = secureSettings;
        this.deviceInfo = deviceInfo;

    }

    /**
     * The model comparison uses exact, case-sensitive equality, so a name that differs from the
     * model only by case still counts as usable.
     */
    private static boolean isUsableName(final String value, final String modelName) {
        // A value is usable only when it is not blank and is not just the device model.
        return !StringUtils.isBlank(value) && !value.equals(modelName);
    }

    private String sanitizeName(final String deviceName) {
        String newName = deviceName;
        for (Map.Entry<String, String> rule : CHARACTER_REPLACEMENTS.entrySet()) {
            newName = newName.replace(rule.getKey(), rule.getValue());
        }
        if (!newName.equals(deviceName)) {
            LOG.debug("The device name has characters in it that can cause snapshot "
                + "deserialization issues! These characters were removed. Raw name: \"{}\"; "
                + "sanitized name: \"{}\"", deviceName, newName);
        }
        return newName;
    }

    /**
     * If neither setting is usable, the global value is still returned, even when it is blank or
     * equal to the model. Example: global "Pixel 7", model "Pixel 7" and a blank system value
     * returns "Pixel 7".
     */
    public String readDeviceName(final SecureSettingsManager settings) {
        final String model = this.deviceInfo.getModel();

        // Prefer the global setting; use the system setting only when the global one is
        // not usable and the system one is.
        String settingVal = settings.readGlobalSettingString(DEVICE_NAME_KEY);
        if (!isUsableName(settingVal, model)) {
            final String systemVal = settings.readSystemSettingString(DEVICE_NAME_KEY);
            if (isUsableName(systemVal, model)) {
                return systemVal;
            }
        }

        return settingVal;
    }

    @Override
    public void add(final KeyValueStore items) {
        final Optional<String> value = getValue();
        if (value.isPresent()) {
            final String deviceName = value.get();

            LOG.debug("device name : \"{}\"", deviceName);

            // A name without text leaves the key out, so getAlertValue returns an empty string for
            // this item.
            if (StringUtils.hasText(deviceName)) {
                // Only the stored copy is sanitized; getValue still returns the raw name.
                items.putString(getName(), sanitizeName(deviceName));
            }
        }
    }

    @Override
    public String getName() {
        return SnapshotKeys.PERSONALIZED_DEVICE_NAME_KEY;
    }

    @Override
    public Optional<String> getValue() {
        final String deviceName = readDeviceName(this.secureSettings);
        return Optional.fromNullable(deviceName);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
