/*
 * Feature named DisableCopyPaste that toggles DISALLOW_CROSS_PROFILE_COPY_PASTE through the
 * injected RestrictionController, with a default state of false from the four-argument base
 * constructor.
 */
package devicepolicy2;

import javax.inject.Inject;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

public class DisableCopyPaste extends DeviceRestrictionFeature {
    @Inject
    public DisableCopyPaste(SettingsStorage settingsStorage, RestrictionController restrictionController) {
        super("DisableCopyPaste",
                RestrictionType.DISALLOW_CROSS_PROFILE_COPY_PASTE,
                settingsStorage,
                restrictionController);
    }
}
