/*
 * Applies the "DisableUSBTethering" setting through Knox RestrictionPolicy, where a true state
 * means USB tethering is blocked.
 */
package app.restrictions2;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class UsbTetheringFeature extends SettingsBooleanFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public UsbTetheringFeature(RestrictionPolicy restrictionPolicy, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableUSBTethering"));
        this.restrictionPolicy = restrictionPolicy;
    }

    /**
     * The USB switch is changed only while isTetheringEnabled reports true; otherwise the method
     * returns after logging and the device flag is left as it was.
     */
    @Override
    protected void setFeatureState(boolean enabled) {
        LogRegistry.register(new LogEntry("DisableUSBTethering", !enabled));
        if (restrictionPolicy.isTetheringEnabled()) {
            restrictionPolicy.setUsbTethering(!enabled);
        }
    }

    /**
     * Reads the USB-specific flag whether or not tethering as a whole is enabled, and negates it
     * so true means blocked.
     */
    @Override
    public Boolean currentFeatureState() {
        return !restrictionPolicy.isUsbTetheringEnabled();
    }
}
