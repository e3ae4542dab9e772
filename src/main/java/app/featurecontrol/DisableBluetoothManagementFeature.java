/*
 * Passes the setting name DisableBluetoothManagement and the restriction name no_config_bluetooth
 * to RestrictionFeature. That class does all the work with the injected storage and policy
 * wrapper.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import devicepolicy2.RestrictionFeature;
import device.policy.DeviceDpmWrapper;

public class DisableBluetoothManagementFeature extends RestrictionFeature {

    @Inject
    public DisableBluetoothManagementFeature(SettingsStorage settingsStorage,
                                             DeviceDpmWrapper deviceDpmWrapper) {
        super(
                "DisableBluetoothManagement",
                "no_config_bluetooth",
                settingsStorage,
                deviceDpmWrapper);
    }
}
