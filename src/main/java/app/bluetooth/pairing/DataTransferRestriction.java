/*
 * Maps the "DisableBTDataTransfer" setting onto the Knox Bluetooth data-transfer permission,
 * inverting it in both directions. setFeatureState(true) disallows transfer, and
 * currentFeatureState reports true while transfer is disallowed. Each write is also recorded in
 * LogRegistry with the resulting allow value.
 */
package app.bluetooth.pairing;

import com.google.inject.Inject;
import com.samsung.android.knox.bluetooth.BluetoothPolicy;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class DataTransferRestriction extends SettingsBooleanFeature {

    private final BluetoothPolicy policy;

    @Inject
    public DataTransferRestriction(SettingsStorage storage, BluetoothPolicy bluetoothPolicy) {
        super(storage, DeviceFeature.createKey("DisableBTDataTransfer"));

        this.policy = bluetoothPolicy;
    }

    @Override
    public Boolean currentFeatureState() {
        return !policy.getAllowBluetoothDataTransfer();
    }

    @Override
    protected void setFeatureState(boolean enable) {
        // Example: enable=true becomes allow=false.
        boolean allow = !enable;
        LogRegistry.register(new LogEntry("DisableBTDataTransfer", allow));

        policy.setAllowBluetoothDataTransfer(allow);
    }
}
