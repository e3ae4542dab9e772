/*
 * Restriction feature stored under the key "DisableLocationSharing" that maps to the
 * share-location restriction and is applied through the restriction controller qualified with
 * @ParentProfile.
 */
package app.featurecontrol;

import app.settings.SettingsStorage;
import devicepolicy2.ParentProfileRestrictionFeature;
import devicepolicy2.RestrictionType;
import javax.inject.Inject;
import net.quaritor.mobicontrol.core.ParentProfile;

public class DisableLocationSharingFeature extends ParentProfileRestrictionFeature {

    @Inject
    public DisableLocationSharingFeature(SettingsStorage storage, @ParentProfile RestrictionController restrictionController) {
        super("DisableLocationSharing", RestrictionType.DISALLOW_SHARE_LOCATION, storage, restrictionController);
    }
}
