/*
 * Forwards each BluetoothDeviceManager call directly to the given BluetoothDevice or
 * BluetoothHeadset and returns the device's result unchanged. The class-wide suppression covers
 * the Bluetooth permission lint check on those calls.
 */
package bluetooth2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;

/**
 * Default {@link BluetoothDeviceManager} implementation.
 */
@SuppressWarnings("MissingPermission")
public final class BluetoothDeviceManagerImpl implements BluetoothDeviceManager {
    @Override
    public boolean removeBond(final BluetoothDevice device) {
        return device.removeBond();
    }

    @Override
    public boolean cancelBondProcess(final BluetoothDevice device) {
        return device.cancelBondProcess();
    }

    @Override
    public void disconnectHeadset(BluetoothHeadset bluetoothHeadset, BluetoothDevice device) {
        bluetoothHeadset.disconnect(device);
    }
}
