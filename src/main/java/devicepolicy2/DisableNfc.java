/*
 * Feature named DisableNFC that toggles the DISALLOW_NFC restriction through the unqualified
 * RestrictionController, with a default state of false.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

public final class DisableNfc extends DeviceRestrictionFeature {
    @Inject
    public DisableNfc(SettingsStorage settingsStorage, RestrictionController deviceFeatureControlManager) {
        super("DisableNFC", RestrictionType.DISALLOW_NFC, settingsStorage, deviceFeatureControlManager);
    }
}
