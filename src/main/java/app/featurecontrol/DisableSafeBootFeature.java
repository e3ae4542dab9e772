/*
 * Restriction feature tying the DisableSafeBoot setting to the no_safe_boot user restriction
 * through the DPM wrapper, using the four-argument RestrictionFeature constructor.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import devicepolicy2.RestrictionFeature;
import device.policy.DeviceDpmWrapper;
import app.settings.SettingsStorage;

public class DisableSafeBootFeature extends RestrictionFeature {

    @Inject
    public DisableSafeBootFeature(SettingsStorage settingsStorage, DeviceDpmWrapper deviceDpmWrapper) {
        super("DisableSafeBoot", "no_safe_boot", settingsStorage, deviceDpmWrapper);
    }

}
