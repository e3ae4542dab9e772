/*
 * Restriction feature that ties the "DisableOutgoingCalls" setting name to the Android user
 * restriction "no_outgoing_calls" and applies it through the injected DeviceDpmWrapper.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import device.policy.DeviceDpmWrapper;
import devicepolicy2.RestrictionFeature;
import app.settings.SettingsStorage;

public class DisableOutgoingCallsUserRestriction extends RestrictionFeature {
    @Inject
    public DisableOutgoingCallsUserRestriction(SettingsStorage settingsStorage, DeviceDpmWrapper deviceDpmWrapper) {
        super("DisableOutgoingCalls", "no_outgoing_calls", settingsStorage, deviceDpmWrapper);
    }
}
