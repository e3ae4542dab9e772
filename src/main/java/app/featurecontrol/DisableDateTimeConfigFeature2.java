/*
 * Restriction feature stored under the key "DisableDateTimeConfig" that maps to the date/time
 * configuration restriction and is applied through the restriction controller qualified with
 * @ParentProfile.
 */
package app.featurecontrol;

import app.settings.SettingsStorage;
import devicepolicy2.ParentProfileRestrictionFeature;
import devicepolicy2.RestrictionType;
import javax.inject.Inject;
import net.quaritor.mobicontrol.core.ParentProfile;

public class DisableDateTimeConfigFeature2 extends ParentProfileRestrictionFeature {

    @Inject
    public DisableDateTimeConfigFeature2(SettingsStorage storage, @ParentProfile RestrictionController restrictionController) {
        super("DisableDateTimeConfig", RestrictionType.DISALLOW_CONFIG_DATE_TIME, storage, restrictionController);
    }
}
