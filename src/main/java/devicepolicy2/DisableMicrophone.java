/*
 * Feature named DisableMicrophone that toggles DISALLOW_UNMUTE_MICROPHONE through the injected
 * RestrictionController; the four-argument base constructor gives it a default state of false.
 */
package devicepolicy2;

import javax.inject.Inject;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

public class DisableMicrophone extends DeviceRestrictionFeature {
    @Inject
    public DisableMicrophone(SettingsStorage settingsStorage, RestrictionController restrictionController) {
        super("DisableMicrophone",
                RestrictionType.DISALLOW_UNMUTE_MICROPHONE,
                settingsStorage,
                restrictionController);
    }
}
