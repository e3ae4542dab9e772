/*
 * Ties the DisableTetheringManagement setting to DISALLOW_CONFIG_TETHERING through
 * ParentProfileRestrictionFeature, using the RestrictionController bound under the ParentProfile
 * qualifier.
 */
package app.featurecontrol;

import javax.inject.Inject;

import app.settings.SettingsStorage;
import devicepolicy2.ParentProfileRestrictionFeature;
import devicepolicy2.RestrictionType;
import net.quaritor.mobicontrol.core.ParentProfile;

public class TetheringManagementFeature extends ParentProfileRestrictionFeature {

    @Inject
    public TetheringManagementFeature(SettingsStorage settingsStorage,
                                      @ParentProfile RestrictionController restrictionCont) {
        super("DisableTetheringManagement", RestrictionType.DISALLOW_CONFIG_TETHERING,
                settingsStorage, restrictionCont);
    }
}
