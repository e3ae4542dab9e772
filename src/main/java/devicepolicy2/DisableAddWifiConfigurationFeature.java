/*
 * Binds the "DisableAddWifiConfiguration" setting to the DISALLOW_ADD_WIFI_CONFIGURATION
 * restriction; DeviceRestrictionFeature and the injected RestrictionController do all the storage
 * and enforcement.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;

import app.settings.SettingsStorage;

public final class DisableAddWifiConfigurationFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableAddWifiConfigurationFeature(
            SettingsStorage settingsStorage,
            RestrictionController deviceFeatureControlManager) {
        super("DisableAddWifiConfiguration", RestrictionType.DISALLOW_ADD_WIFI_CONFIGURATION,
                settingsStorage, deviceFeatureControlManager);
    }
}
