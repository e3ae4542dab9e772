/*
 * Two features for the same DisableBrightnessConfigurationManagement setting, and neither adds
 * behaviour of its own. The outer one passes the restriction string no_config_brightness to
 * RestrictionFeature. The nested DeviceRestriction passes
 * RestrictionType.DISALLOW_CONFIG_BRIGHTNESS and a RestrictionController to
 * DeviceRestrictionFeature.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import devicepolicy2.RestrictionFeature;
import device.policy.DeviceDpmWrapper;
import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;

public class DisableBrightnessConfigurationFeature extends RestrictionFeature {

    @Inject
    public DisableBrightnessConfigurationFeature(SettingsStorage settingsStorage,
                                   DeviceDpmWrapper deviceDpmWrapper) {
        super(
                "DisableBrightnessConfigurationManagement",
                "no_config_brightness",
                settingsStorage,
                deviceDpmWrapper);
    }

    /**
     * The setting name is repeated in both classes, so renaming it in one class only would point
     * the two at different settings.
     */
    public static class DeviceRestriction extends DeviceRestrictionFeature {

        @Inject
        public DeviceRestriction(SettingsStorage settingsStorage, RestrictionController restrictionController) {
            super("DisableBrightnessConfigurationManagement", RestrictionType.DISALLOW_CONFIG_BRIGHTNESS, settingsStorage, restrictionController);
        }
    }
}
