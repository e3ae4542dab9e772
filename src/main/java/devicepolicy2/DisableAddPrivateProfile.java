/*
 * Feature named DisableAddPrivateProfile that toggles the DISALLOW_ADD_PRIVATE_PROFILE restriction
 * through the RestrictionController bound with the ParentProfile qualifier; all behaviour comes
 * from its base class.
 */
package devicepolicy2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.ParentProfile;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

public final class DisableAddPrivateProfile extends ParentProfileRestrictionFeature {
    @Inject
    public DisableAddPrivateProfile(SettingsStorage settingsStorage, @ParentProfile RestrictionController deviceFeatureControlManager) {
        super("DisableAddPrivateProfile", RestrictionType.DISALLOW_ADD_PRIVATE_PROFILE, settingsStorage, deviceFeatureControlManager);
    }
}
