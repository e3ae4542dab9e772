/*
 * Maps the "DisableWifiDirect" setting onto DISALLOW_WIFI_DIRECT; DeviceRestrictionFeature stores
 * it and applies it through the injected RestrictionController.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;

import app.settings.SettingsStorage;

public final class DisableWifiDirectFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableWifiDirectFeature(SettingsStorage settingsStorage,
                                    RestrictionController deviceFeatureControlManager) {
        super("DisableWifiDirect", RestrictionType.DISALLOW_WIFI_DIRECT,
                settingsStorage, deviceFeatureControlManager);
    }
}
