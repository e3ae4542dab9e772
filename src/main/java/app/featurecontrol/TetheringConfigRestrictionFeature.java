/*
 * Restriction feature tying the DisableTetheringManagement setting to the no_config_tethering user
 * restriction through the DPM wrapper, the same setting DisableTetheringManagementFeature uses.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import devicepolicy2.RestrictionFeature;
import device.policy.DeviceDpmWrapper;
import app.settings.SettingsStorage;

public class TetheringConfigRestrictionFeature extends RestrictionFeature {

    @Inject
    public TetheringConfigRestrictionFeature(SettingsStorage settingsStorage, DeviceDpmWrapper dpmWrapper) {
        super("DisableTetheringManagement", "no_config_tethering", settingsStorage, dpmWrapper);
    }

}
