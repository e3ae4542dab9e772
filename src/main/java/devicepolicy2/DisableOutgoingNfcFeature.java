/*
 * Drives DISALLOW_OUTGOING_BEAM from the "DisableOutgoingNfc" setting, using the
 * DeviceRestrictionFeature constructor variant that takes two extra Boolean arguments, here TRUE
 * then FALSE.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;

import app.settings.SettingsStorage;

public class DisableOutgoingNfcFeature extends DeviceRestrictionFeature {

    @Inject
    public DisableOutgoingNfcFeature(SettingsStorage settingsStorage,
                                                      RestrictionController deviceFeatureControlManager) {
        super("DisableOutgoingNfc", RestrictionType.DISALLOW_OUTGOING_BEAM, settingsStorage, Boolean.TRUE, Boolean.FALSE, deviceFeatureControlManager);
    }
}
