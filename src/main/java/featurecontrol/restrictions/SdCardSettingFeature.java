/*
 * Stored boolean setting under the DisableSDCard key, kept in the device setting status named
 * mdmsd_on through SettingStatusInterface. The flag is inverted on write and on read.
 */
package featurecontrol.restrictions;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import devicepolicy.SettingStatusInterface;

public class SdCardSettingFeature extends SettingsBooleanFeature {
    private final SettingStatusInterface settings;

    @Inject
    public SdCardSettingFeature(final SettingStatusInterface settings, final SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableSDCard"));
        this.settings = settings;
    }

    @Override
    protected void setFeatureState(final boolean enabled) {
        // Logs the requested state before the status write.
        LogRegistry.register(
                new LogEntry("DisableSDCard", !enabled)
        );
        // Example: enabled true stores false under mdmsd_on, which means the SD card is disabled.
        settings.putStatus2("mdmsd_on", !enabled);
    }

    @Override
    public Boolean currentFeatureState() {
        // Returns true when mdmsd_on reads false.
        return !settings.getStatus2("mdmsd_on");
    }
}
