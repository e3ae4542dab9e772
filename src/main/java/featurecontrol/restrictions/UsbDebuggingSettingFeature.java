/*
 * Stored boolean setting under the DisableUSBDebugging key, kept in the device setting status
 * named mdmadb_on. The constructor checks for a null settings argument after calling super, and
 * the flag is inverted when written and when read.
 */
package featurecontrol.restrictions;

import com.google.inject.Inject;

import app.util2.Preconditions2;

import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;

import devicepolicy.SettingStatusInterface;

public class UsbDebuggingSettingFeature extends SettingsBooleanFeature {
    private final SettingStatusInterface settings;

    @Inject
    public UsbDebuggingSettingFeature(
            final SettingStatusInterface settings,
            final SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableUSBDebugging"));
        // Runs after super, because Java requires the superclass constructor call to come first; a
        // null settings argument fails here rather than on first use.
        Preconditions2.checkNotNullWithMessage(settings, "settingsInterface should not be null");

        this.settings = settings;
    }

    @Override
    protected void setFeatureState(final boolean enabled) {
        // Example: enabled true stores false under mdmadb_on, turning debugging off. No log entry
        // is written.
        settings.putStatus2("mdmadb_on", !enabled);
    }

    @Override
    public Boolean currentFeatureState() {
        // Returns true when mdmadb_on reads false.
        return !settings.getStatus2("mdmadb_on");
    }
}
