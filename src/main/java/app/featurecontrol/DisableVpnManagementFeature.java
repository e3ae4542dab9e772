/*
 * Device restriction feature stored under "DisableVpnManagement" that maps to the VPN
 * configuration restriction type and applies it through the injected RestrictionController.
 */
package app.featurecontrol;

import app.settings.SettingsStorage;
import com.google.inject.Inject;
import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;

public class DisableVpnManagementFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableVpnManagementFeature(SettingsStorage storage, RestrictionController restrictionController) {
        super("DisableVpnManagement", RestrictionType.DISALLOW_CONFIG_VPN, storage, restrictionController);
    }
}
