/*
 * Links the "DisableSafeBoot" setting to the DISALLOW_SAFE_BOOT restriction; the
 * DeviceRestrictionFeature base stores it and applies it through the RestrictionController.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;

import app.settings.SettingsStorage;

public class DisableSafeBootFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableSafeBootFeature(SettingsStorage settingsStorage,
                                  RestrictionController deviceFeatureControlManager) {
        super("DisableSafeBoot", RestrictionType.DISALLOW_SAFE_BOOT, settingsStorage, deviceFeatureControlManager);
    }
}
