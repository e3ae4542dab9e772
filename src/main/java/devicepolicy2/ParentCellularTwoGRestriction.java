/*
 * Applies DisableCellular2G as DISALLOW_CELLULAR_2G through the @ParentProfile-qualified
 * RestrictionController and the ParentProfileRestrictionFeature base. It shares its feature key
 * with CellularTwoGRestriction.
 */
package devicepolicy2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.ParentProfile;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

public final class ParentCellularTwoGRestriction extends ParentProfileRestrictionFeature {

    @Inject
    public ParentCellularTwoGRestriction(
            final SettingsStorage settingsStorage, @ParentProfile final RestrictionController deviceFeatureControlManager) {

        super("DisableCellular2G", RestrictionType.DISALLOW_CELLULAR_2G, settingsStorage, deviceFeatureControlManager);
    }
}
