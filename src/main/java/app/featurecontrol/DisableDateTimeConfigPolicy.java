package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;

/**
 * The DisableDateTimeConfig key on a fully managed device: the date and time configuration user
 * restriction through the device owner's restriction controller (its COPE and parent-profile
 * forms are DisableDateTimeConfigFeature and DisableDateTimeConfigFeature2).
 */
public class DisableDateTimeConfigPolicy extends DeviceRestrictionFeature {

    @Inject
    public DisableDateTimeConfigPolicy(SettingsStorage settingsStorage, RestrictionController restrictionController) {
        super("DisableDateTimeConfig", RestrictionType.DISALLOW_CONFIG_DATE_TIME, settingsStorage, restrictionController);
    }
}
