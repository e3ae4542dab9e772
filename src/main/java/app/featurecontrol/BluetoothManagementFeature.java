/*
 * Ties the "DisableBluetoothManagement" setting to the DISALLOW_CONFIG_BLUETOOTH restriction type.
 * The class adds no logic of its own: it hands the key, the type, the settings storage and the
 * restriction controller to DeviceRestrictionFeature, which does the work.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;

/**
 * Bluetooth Management feature, disables Bluetooth configuration.
 */
public class BluetoothManagementFeature extends DeviceRestrictionFeature {

    @Inject
    public BluetoothManagementFeature(
            SettingsStorage settingsStorage,
            RestrictionController restrictionController) {
        super(
                "DisableBluetoothManagement",
                RestrictionType.DISALLOW_CONFIG_BLUETOOTH,
                settingsStorage,
                restrictionController);
    }
}
