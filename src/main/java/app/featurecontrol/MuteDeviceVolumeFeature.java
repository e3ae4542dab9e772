/*
 * Connects the MuteDeviceVolume setting to the DISALLOW_ADJUST_VOLUME restriction type.
 * DeviceRestrictionFeature stores and applies it through the injected storage and controller.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;

public class MuteDeviceVolumeFeature extends DeviceRestrictionFeature {

    @Inject
    public MuteDeviceVolumeFeature(
            SettingsStorage settingsStorage,
            RestrictionController restrictionController) {
        super("MuteDeviceVolume", RestrictionType.DISALLOW_ADJUST_VOLUME, settingsStorage, restrictionController);
    }
}
