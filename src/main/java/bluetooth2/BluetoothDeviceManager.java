package bluetooth2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;

/**
 * Manager interface for external bluetooth control features not provided in {@link android.bluetooth.BluetoothAdapter}
 */
public interface BluetoothDeviceManager {
    /**
     * Bond and headset operations that the adapter API does not expose; each acts on the given
     * device.
     */
    boolean removeBond(BluetoothDevice device);
    boolean cancelBondProcess(BluetoothDevice device);
    void disconnectHeadset(BluetoothHeadset bluetoothHeadset, BluetoothDevice device);
}
