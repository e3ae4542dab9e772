/*
 * Ties the "DisableChangeWifiState" setting to the DISALLOW_CHANGE_WIFI_STATE restriction; the
 * DeviceRestrictionFeature base applies it on the device through the injected
 * RestrictionController.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;

import app.settings.SettingsStorage;

public final class DisableChangeWifiStateFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableChangeWifiStateFeature(
            SettingsStorage settingsStorage,
            RestrictionController deviceFeatureControlManager) {
        super("DisableChangeWifiState", RestrictionType.DISALLOW_CHANGE_WIFI_STATE, settingsStorage,
                deviceFeatureControlManager);
    }
}
