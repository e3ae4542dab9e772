/*
 * Uses the same "DisableNetworkSettingsReset" key as the controller-based class, but gives
 * RestrictionFeature the "no_network_reset" restriction name and DeviceDpmWrapper instead of a
 * RestrictionType.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import device.policy.DeviceDpmWrapper;
import devicepolicy2.RestrictionFeature;

public class DisableNetworkSettingsResetLegacyFeature extends RestrictionFeature {

    @Inject
    public DisableNetworkSettingsResetLegacyFeature(SettingsStorage settingsStorage, DeviceDpmWrapper dpmWrapper) {
        super("DisableNetworkSettingsReset", "no_network_reset", settingsStorage, dpmWrapper);
    }
}
