/*
 * Network-settings-reset restriction through RestrictionController: passes the
 * "DisableNetworkSettingsReset" key and DISALLOW_NETWORK_RESET to DeviceRestrictionFeature.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;

public class DisableNetworkSettingsResetFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableNetworkSettingsResetFeature(SettingsStorage policy, RestrictionController restrictionController) {
        super("DisableNetworkSettingsReset", RestrictionType.DISALLOW_NETWORK_RESET, policy, restrictionController);
    }

}
