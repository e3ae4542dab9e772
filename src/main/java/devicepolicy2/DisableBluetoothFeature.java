/*
 * Enforces the "DisableBluetooth" policy by switching the Bluetooth adapter through
 * BluetoothAdapterController. The HandlerObserverFeature base is given the adapter state-change
 * broadcast action and calls onObserverStateChanged with the wanted state. This class turns that
 * state into an enable or disable call, and isEnabled reports the live adapter state. Requests
 * that arrive during battery swap mode are dropped.
 */
package devicepolicy2;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.broadcastreceiver.ZebraBatterySwapBroadcastReceiver;
import net.quaritor.mobicontrol.featurecontrol.BroadcastReceiverDeviceFeatureHelper;
import net.quaritor.mobicontrol.featurecontrol.EnumFeature;
import net.quaritor.mobicontrol.featurecontrol.HandlerObserverFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.BluetoothAdapterController;
import app.featurecontrol.FeatureControlException;

import app.settings.SettingsStorage;

public class DisableBluetoothFeature extends HandlerObserverFeature {

    private static final Logger LOG = LoggerFactory.getLogger(DisableBluetoothFeature.class);

    private final BluetoothAdapterController bluetoothController;
    private final ZebraBatterySwapBroadcastReceiver batterySwapReceiver;

    @Inject
    public DisableBluetoothFeature(final BluetoothAdapterController bluetoothController,
                                   final SettingsStorage settingsStorage,
                                   final Handler handler,
                                   final ZebraBatterySwapBroadcastReceiver batterySwapReceiver,
                                   BroadcastReceiverDeviceFeatureHelper helper)  {
        super(handler, settingsStorage, "DisableBluetooth", EnumFeature.DEFAULT_STATE,
                BluetoothAdapter.ACTION_STATE_CHANGED, helper);

        this.bluetoothController = bluetoothController;
        this.batterySwapReceiver = batterySwapReceiver;
    }

    @Override
    protected void onObserverStateChanged(boolean enable) throws FeatureControlException {
        // While batterySwapReceiver reports swap mode, the change is skipped rather than failed,
        // so no exception reaches the caller.
        if (batterySwapReceiver.isInBatterySwapMode()) {
            LOG.info("Ignoring change feature state while in battery swap mode.");
            return;
        }

        // enable true calls enableBluetooth and false calls disableBluetooth; if whichever one
        // runs returns false, a FeatureControlException is thrown.
        if (enable ? !bluetoothController.enableBluetooth() : !bluetoothController.disableBluetooth()) {
            throw new FeatureControlException("Failed to apply Bluetooth state policy");
        }
    }

    @Override
    public boolean isEnabled() throws FeatureControlException {
        // Reads the adapter directly, not the stored setting.
        return bluetoothController.isBluetoothEnabled();
    }
}
