/*
 * Applies the "DisableBTPairing" setting to the Knox pairing state. setFeatureState(true) turns
 * pairing off through setPairingState(false) and logs allow=false. currentFeatureState negates
 * isPairingEnabled, so the read uses the same sense as the write.
 */
package app.bluetooth.pairing;

import com.google.inject.Inject;
import com.samsung.android.knox.bluetooth.BluetoothPolicy;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class PairingRestriction extends SettingsBooleanFeature {

    private final BluetoothPolicy policy;

    @Inject
    public PairingRestriction(SettingsStorage storage, BluetoothPolicy bluetoothPolicy) {
        super(storage, DeviceFeature.createKey("DisableBTPairing"));

        this.policy = bluetoothPolicy;
    }

    @Override
    protected void setFeatureState(boolean enable) {
        boolean allow = !enable;
        LogRegistry.register(new LogEntry("DisableBTPairing", allow));

        policy.setPairingState(allow);
    }

    @Override
    public Boolean currentFeatureState() {
        return !policy.isPairingEnabled();
    }
}
