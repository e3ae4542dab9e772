package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import devicepolicy2.RestrictionFeature;
import device.policy.DeviceDpmWrapper;

public class DisableBrightnessConfigurationFeature extends RestrictionFeature {

    @Inject
    public DisableBrightnessConfigurationFeature(SettingsStorage settingsStorage,
                                   DeviceDpmWrapper deviceDpmWrapper) {
        // Maps the DisableBrightnessConfigurationManagement setting to the no_config_brightness
        // restriction key; RestrictionFeature does the rest.
        super(
                "DisableBrightnessConfigurationManagement",
                "no_config_brightness",
                settingsStorage,
                deviceDpmWrapper);
    }
}
