/*
 * Uses the "DisableMultiUser" setting to drive the DISALLOW_ADD_USER restriction, which
 * DeviceRestrictionFeature stores and applies through the injected RestrictionController.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;

import app.settings.SettingsStorage;

public class DisableMultiUserFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableMultiUserFeature(SettingsStorage settingsStorage,
                                   RestrictionController deviceFeatureControlManager) {
        super("DisableMultiUser", RestrictionType.DISALLOW_ADD_USER, settingsStorage,
                deviceFeatureControlManager);
    }
}
