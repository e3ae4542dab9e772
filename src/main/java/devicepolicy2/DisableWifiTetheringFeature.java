/*
 * Links the "DisableWifiTethering" setting to DISALLOW_WIFI_TETHERING; storage and enforcement
 * belong to DeviceRestrictionFeature and the RestrictionController.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;

import app.settings.SettingsStorage;

public final class DisableWifiTetheringFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableWifiTetheringFeature(
            SettingsStorage settingsStorage,
            RestrictionController deviceFeatureControlManager) {
        super("DisableWifiTethering", RestrictionType.DISALLOW_WIFI_TETHERING, settingsStorage,
                deviceFeatureControlManager);
    }
}
