/*
 * Keeps Bluetooth on or off to match a stored policy. HandlerObserverFeature is given the handler,
 * the DisableBluetooth name and the adapter's ACTION_STATE_CHANGED broadcast, and calls
 * onObserverStateChanged with the wanted state. isEnabled reports the adapter's current state
 * through BluetoothAdapterController.
 */
package devicepolicy2;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BroadcastReceiverDeviceFeatureHelper;
import net.quaritor.mobicontrol.featurecontrol.EnumFeature;
import net.quaritor.mobicontrol.featurecontrol.HandlerObserverFeature;

import app.featurecontrol.BluetoothAdapterController;
import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

public class DisableBluetooth extends HandlerObserverFeature {

    private final BluetoothAdapterController bluetoothManager;

    @Inject
    public DisableBluetooth(BluetoothAdapterController bluetoothManager, SettingsStorage settingsStorage,
                            Handler handler, BroadcastReceiverDeviceFeatureHelper broadcastReceiverDeviceFeatureHelper) {
        super(handler,
                settingsStorage,
                "DisableBluetooth",
                EnumFeature.DEFAULT_STATE,
                BluetoothAdapter.ACTION_STATE_CHANGED,
                broadcastReceiverDeviceFeatureHelper);
        this.bluetoothManager = bluetoothManager;
    }

    @Override
    public boolean isEnabled() throws FeatureControlException {
        return bluetoothManager.isBluetoothEnabled();
    }

    @Override
    protected void onObserverStateChanged(boolean enable) throws FeatureControlException {
        // Short-circuiting means only one adapter call runs. When enable is true, enableBluetooth
        // runs and a false return marks failure; when enable is false, only disableBluetooth runs.
        // A false result from either call becomes an exception.
        boolean failed = (enable && !bluetoothManager.enableBluetooth()) ||
                (!enable && !bluetoothManager.disableBluetooth());
        if (failed) {
            throw new FeatureControlException("Failed to apply Bluetooth state policy");
        }
    }
}
