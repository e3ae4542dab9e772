/*
 * Maps the "DisableSms" setting onto DISALLOW_SMS, which DeviceRestrictionFeature applies through
 * the injected RestrictionController.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;

import app.settings.SettingsStorage;

public class DisableSmsFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableSmsFeature(SettingsStorage settingsStorage,
                             RestrictionController deviceFeatureControlManager) {
        super("DisableSms", RestrictionType.DISALLOW_SMS, settingsStorage, deviceFeatureControlManager);
    }
}
