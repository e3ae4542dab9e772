package foregroundservice;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Store the current feature setting either through DFC or command option
 */
public class ForegroundServiceSettingStore {

    private static final String DEVICE_FEATURE_GROUP = "DeviceFeature";

    private static final String FG_SERVICE_GROUP = "FGService";

    /**
     * Both keys use this name in different groups, so the DFC value and the command value are
     * stored separately.
     */
    private static final String ENABLE_KEY = "EnableForegroundService";

    // Feature enabled setting through DFC
    private static final SettingsKey DFC_SETTING_KEY = SettingsKey.of(DEVICE_FEATURE_GROUP, ENABLE_KEY);

    // Feature enabled setting through command option
    private static final SettingsKey COMMAND_SETTING_KEY = SettingsKey.of(FG_SERVICE_GROUP, ENABLE_KEY);

    private static final Logger LOGGER = LoggerFactory.getLogger(ForegroundServiceSettingStore.class);

    private final SettingsStorage settings;

    @Inject
    ForegroundServiceSettingStore(final SettingsStorage settings) {
        this.settings = settings;
    }

    /**
     * Retrieve the foreground service toggle feature enabled setting.
     * DFC setting have higher priority than a command setting.
     *
     * @return the DFC setting if present, otherwise the command setting
     */
    public Optional<Boolean> getEnabledSetting() {
        // Both values are read before deciding. An absent or non-boolean entry gives an empty
        // Optional.
        final Optional<Boolean> dfcSetting = settings.getValue(DFC_SETTING_KEY).getBoolean();
        final Optional<Boolean> commandSetting = settings.getValue(COMMAND_SETTING_KEY).getBoolean();

        // DFC wins over the command setting. For example, DFC false with command true returns
        // false. Neither set returns absent.
        if (dfcSetting.isPresent()) {
            LOGGER.debug("Foreground service setting through DFC: {}", dfcSetting.get());
            return dfcSetting;
        }
        if (commandSetting.isPresent()) {
            LOGGER.debug("Foreground service setting through command: {}", commandSetting.get());
        }
        return commandSetting;
    }

    /**
     * Store setting via command
     *
     * @param settingValue the value to store
     */
    public void setCommandSetting(final String settingValue) {
        // Stored as a string. Only values that read back as a boolean are used by
        // getEnabledSetting().
        settings.setValue(COMMAND_SETTING_KEY, StorageValue.of(settingValue));
    }

    /**
     * Store setting via DFC
     *
     * @param settingValue the value to store
     */
    public void setDfcSetting(final String settingValue) {
        settings.setValue(DFC_SETTING_KEY, StorageValue.of(settingValue));
    }

    /**
     * Check if the feature is configured through DFC
     *
     * @return true if the feature is set through DFC
     */
    public boolean hasDfcSetting() {
        // True only when the DFC entry exists and reads as a boolean.
        return settings.getValue(DFC_SETTING_KEY).getBoolean().isPresent();
    }

    /**
     * Remove the feature setting through command.
     * Note that the DFC setting will not removed and remains active.
     */
    public void clearCommandSetting() {
        // Only the command value is removed. A stored DFC value still decides the next
        // getEnabledSetting().
        settings.deleteKey(COMMAND_SETTING_KEY);
    }
}
