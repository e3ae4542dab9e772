/*
 * Pairs the DisableMobileNetworkManagement setting with
 * RestrictionType.DISALLOW_CONFIG_MOBILE_NETWORKS. It hands both, with the injected
 * RestrictionController, to DeviceRestrictionFeature, which holds all the logic.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;

public final class DisableMobileNetworkManagementFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableMobileNetworkManagementFeature(final SettingsStorage settingsStorage, final RestrictionController deviceFeatureControlManager) {
        super("DisableMobileNetworkManagement", RestrictionType.DISALLOW_CONFIG_MOBILE_NETWORKS, settingsStorage, deviceFeatureControlManager);
    }
}
