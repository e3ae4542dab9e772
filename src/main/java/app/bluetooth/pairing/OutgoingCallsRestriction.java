/*
 * Applies the "DisableBTOutgoingCalls" setting to the Knox BluetoothPolicy outgoing-call
 * permission, with the feature value as the inverse of the permission. A true setting calls
 * allowOutgoingCalls(false), and currentFeatureState returns true while calls are not allowed. The
 * allow value is what LogRegistry records.
 */
package app.bluetooth.pairing;

import com.google.inject.Inject;
import com.samsung.android.knox.bluetooth.BluetoothPolicy;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class OutgoingCallsRestriction extends SettingsBooleanFeature {

    private final BluetoothPolicy policy;

    @Inject
    public OutgoingCallsRestriction(SettingsStorage storage, BluetoothPolicy bluetoothPolicy) {
        super(storage, DeviceFeature.createKey("DisableBTOutgoingCalls"));

        this.policy = bluetoothPolicy;
    }

    @Override
    protected void setFeatureState(boolean enable) {
        boolean allow = !enable;
        LogRegistry.register(new LogEntry("DisableBTOutgoingCalls", allow));

        policy.allowOutgoingCalls(allow);
    }

    @Override
    public Boolean currentFeatureState() {
        return !policy.isOutgoingCallsAllowed();
    }
}
