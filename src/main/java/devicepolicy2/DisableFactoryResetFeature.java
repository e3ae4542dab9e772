/*
 * Maps the "DisableFactoryReset" setting onto the DISALLOW_FACTORY_RESET restriction;
 * DeviceRestrictionFeature stores it and applies it through the injected RestrictionController.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;

import app.settings.SettingsStorage;

public class DisableFactoryResetFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableFactoryResetFeature(SettingsStorage settingsStorage,
                                      RestrictionController deviceFeatureControlManager) {
        super("DisableFactoryReset", RestrictionType.DISALLOW_FACTORY_RESET, settingsStorage, deviceFeatureControlManager);
    }
}
