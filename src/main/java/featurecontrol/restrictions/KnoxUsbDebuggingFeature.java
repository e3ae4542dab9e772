/*
 * Stored boolean setting under the DisableUSBDebugging key, applied through Knox. The enabled flag
 * means that debugging is blocked, so it is inverted in both directions. Unlike the sibling
 * features, this one writes no log entry.
 */
package featurecontrol.restrictions;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;

public class KnoxUsbDebuggingFeature extends SettingsBooleanFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public KnoxUsbDebuggingFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableUSBDebugging"));
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(final boolean enabled) {
        // Example: enabled true passes false, which turns USB debugging off.
        restrictionPolicy.setUsbDebuggingEnabled(!enabled);
    }

    @Override
    public Boolean currentFeatureState() {
        // True when USB debugging is off on the device.
        return !restrictionPolicy.isUsbDebuggingEnabled();
    }
}
