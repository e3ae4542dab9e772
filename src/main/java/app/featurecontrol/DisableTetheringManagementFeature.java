/*
 * Device restriction feature linking the DisableTetheringManagement setting to
 * DISALLOW_CONFIG_TETHERING. TetheringConfigRestrictionFeature uses the same setting name, but
 * works through the DPM wrapper with no_config_tethering.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;
import app.settings.SettingsStorage;

public class DisableTetheringManagementFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableTetheringManagementFeature(SettingsStorage settingsStorage, RestrictionController restrictionController) {
        super("DisableTetheringManagement", RestrictionType.DISALLOW_CONFIG_TETHERING, settingsStorage, restrictionController);
    }

}
