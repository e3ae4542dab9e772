package app.featurecontrol;

import com.google.inject.Inject;

import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;
import app.settings.SettingsStorage;

public class DisableBrightnessConfigurationFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableBrightnessConfigurationFeature(SettingsStorage settingsStorage, RestrictionController restrictionController) {
        // Pairs the DisableBrightnessConfigurationManagement name with DISALLOW_CONFIG_BRIGHTNESS.
        // All behaviour comes from DeviceRestrictionFeature.
        super("DisableBrightnessConfigurationManagement", RestrictionType.DISALLOW_CONFIG_BRIGHTNESS, settingsStorage, restrictionController);
    }
}
