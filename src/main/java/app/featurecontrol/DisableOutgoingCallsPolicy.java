/*
 * Feature that ties the DisableOutgoingCalls setting key to the outgoing-calls restriction type.
 * It applies that restriction through the RestrictionController injected for the parent profile,
 * and takes all of its behavior from ParentProfileRestrictionFeature.
 */
package app.featurecontrol;

import javax.inject.Inject;

import net.quaritor.mobicontrol.core.ParentProfile;
import app.settings.SettingsStorage;
import devicepolicy2.ParentProfileRestrictionFeature;
import devicepolicy2.RestrictionType;

public class DisableOutgoingCallsPolicy extends ParentProfileRestrictionFeature {
    @Inject
    public DisableOutgoingCallsPolicy(SettingsStorage settingsStorage, @ParentProfile RestrictionController restrictionController) {
        super("DisableOutgoingCalls", RestrictionType.DISALLOW_OUTGOING_CALLS, settingsStorage, restrictionController);
    }
}
