/*
 * Ambient-display restriction with no behaviour of its own: it passes the "DisableAmbientDisplay"
 * key, DISALLOW_AMBIENT_DISPLAY, the settings storage and the RestrictionController to
 * DeviceRestrictionFeature.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;

public class DisableAmbientDisplayFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableAmbientDisplayFeature(SettingsStorage policy, RestrictionController restrictionController) {
        super("DisableAmbientDisplay", RestrictionType.DISALLOW_AMBIENT_DISPLAY, policy, restrictionController);
    }

}
