/*
 * Stored boolean setting under the DisableUSBOTG key, kept in the device setting status named
 * usbmemory_on. The flag is inverted when written and when read, and each write is logged first.
 */
package featurecontrol.restrictions;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import devicepolicy.SettingStatusInterface;

public class UsbOtgSettingFeature extends SettingsBooleanFeature {
    private final SettingStatusInterface settings;

    @Inject
    public UsbOtgSettingFeature(final SettingStatusInterface settings, final SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableUSBOTG"));
        this.settings = settings;
    }

    @Override
    protected void setFeatureState(final boolean enabled) {
        // Logs the requested state before the status write, so the entry exists even if the write
        // throws.
        LogRegistry.register(
                new LogEntry("DisableUSBOTG", !enabled)
        );
        // Example: enabled true stores false under usbmemory_on, which disables USB OTG storage.
        settings.putStatus2("usbmemory_on", !enabled);
    }

    @Override
    public Boolean currentFeatureState() {
        // Returns true when usbmemory_on reads false, the same sense as enabled.
        return !settings.getStatus2("usbmemory_on");
    }
}
