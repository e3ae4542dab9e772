/*
 * Applies the same "DisableSms" setting and DISALLOW_SMS restriction as DisableSmsFeature, but
 * through ParentProfileRestrictionFeature and the RestrictionController bound with the
 * @ParentProfile qualifier.
 */
package devicepolicy2;

import javax.inject.Inject;

import net.quaritor.mobicontrol.core.ParentProfile;

import app.featurecontrol.RestrictionController;

import app.settings.SettingsStorage;

public class DisableSmsParentProfileFeature extends ParentProfileRestrictionFeature {

    @Inject
    public DisableSmsParentProfileFeature(SettingsStorage settingsStorage,
                                          @ParentProfile RestrictionController parentProfileRestrictionController) {
        super("DisableSms", RestrictionType.DISALLOW_SMS, settingsStorage, parentProfileRestrictionController);
    }
}
