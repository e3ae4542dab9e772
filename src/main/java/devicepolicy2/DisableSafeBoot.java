/*
 * Feature named DisableSafeBoot that toggles the DISALLOW_SAFE_BOOT restriction through the
 * RestrictionController bound with the ParentProfile qualifier, with no logic of its own.
 */
package devicepolicy2;

import javax.inject.Inject;

import net.quaritor.mobicontrol.core.ParentProfile;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

public class DisableSafeBoot extends ParentProfileRestrictionFeature {
    @Inject
    public DisableSafeBoot(SettingsStorage settingsStorage, @ParentProfile RestrictionController restrictionController) {
        super("DisableSafeBoot",
                RestrictionType.DISALLOW_SAFE_BOOT,
                settingsStorage,
                restrictionController);
    }
}
