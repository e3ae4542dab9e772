/*
 * Maps DisableOutgoingNfc onto DISALLOW_OUTGOING_BEAM, passing FALSE for both extra Boolean
 * arguments of the DeviceRestrictionFeature constructor.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionController;
import app.settings.SettingsStorage;

public class OutgoingNfcRestriction extends DeviceRestrictionFeature {

    @Inject
    public OutgoingNfcRestriction(SettingsStorage settingsStore, RestrictionController restrictionController) {
        super("DisableOutgoingNfc", RestrictionType.DISALLOW_OUTGOING_BEAM, settingsStore, Boolean.FALSE, Boolean.FALSE, restrictionController);
    }
}
