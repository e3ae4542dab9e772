/*
 * Maps the DisableCellular2G feature key onto the DISALLOW_CELLULAR_2G restriction, which the
 * DeviceRestrictionFeature base applies through the injected RestrictionController.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

public final class CellularTwoGRestriction extends DeviceRestrictionFeature {
    @Inject
    public CellularTwoGRestriction(SettingsStorage settingsStorage, RestrictionController deviceFeatureControlManager) {
        super("DisableCellular2G", RestrictionType.DISALLOW_CELLULAR_2G, settingsStorage, deviceFeatureControlManager);
    }
}
