/*
 * Device restriction feature that ties the "DisableOutgoingCalls" setting to
 * RestrictionType.DISALLOW_OUTGOING_CALLS and applies it through the injected
 * RestrictionController.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;
import app.settings.SettingsStorage;

public class DisableOutgoingCallsFeature extends DeviceRestrictionFeature {
    @Inject
    public DisableOutgoingCallsFeature(SettingsStorage settingsStorage, RestrictionController restrictionController) {
        super("DisableOutgoingCalls", RestrictionType.DISALLOW_OUTGOING_CALLS, settingsStorage, restrictionController);
    }
}
