/*
 * Maps the DisableWifiDirect feature key onto DISALLOW_WIFI_DIRECT. Enforcement goes through the
 * ParentProfileRestrictionFeature base and the RestrictionController qualified with
 * @ParentProfile.
 */
package devicepolicy2;

import javax.inject.Inject;

import net.quaritor.mobicontrol.core.ParentProfile;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

/**
 * Restriction that disables the change of Wi-Fi Direct settings
 */
public final class ParentWifiDirectRestriction extends ParentProfileRestrictionFeature {

    @Inject
    public ParentWifiDirectRestriction(
            final SettingsStorage settingsStorage, @ParentProfile final RestrictionController deviceFeatureControlManager) {

        super("DisableWifiDirect", RestrictionType.DISALLOW_WIFI_DIRECT, settingsStorage, deviceFeatureControlManager);
    }
}
