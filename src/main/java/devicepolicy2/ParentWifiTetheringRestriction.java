/*
 * Maps the DisableWifiTethering feature key onto DISALLOW_WIFI_TETHERING. Enforcement goes through
 * the ParentProfileRestrictionFeature base and the RestrictionController qualified with
 * @ParentProfile.
 */
package devicepolicy2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.ParentProfile;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

/**
 * Restriction that disables the change of Wi-Fi tethering settings
 */
public final class ParentWifiTetheringRestriction extends ParentProfileRestrictionFeature {

    @Inject
    public ParentWifiTetheringRestriction(
            final SettingsStorage settingsStorage, @ParentProfile final RestrictionController deviceFeatureControlManager) {

        super("DisableWifiTethering", RestrictionType.DISALLOW_WIFI_TETHERING, settingsStorage, deviceFeatureControlManager);
    }
}
