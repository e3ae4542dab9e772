/*
 * Turns Android Bluetooth discovery broadcasts into calls on a DiscoveryListener. A found-device
 * broadcast reports the device's hardware address, and the discovery-finished broadcast reports
 * the end of the scan. Any other action is ignored.
 */
package net.quaritor.mobicontrol.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import bluetooth2.DiscoveryListener;

public class BluetoothDeviceScanReceiver extends BroadcastReceiverWrapper {

    private final DiscoveryListener bluetoothCallback;

    public BluetoothDeviceScanReceiver(final DiscoveryListener aBluetoothCallback) {
        bluetoothCallback = aBluetoothCallback;
    }
    
    @Override
    public void onProcess(final Context context, final Intent intent) {
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            // Discovery has found a device. Get the BluetoothDevice
            // object and its info from the Intent.
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only the address string reaches the listener; the BluetoothDevice object itself is
            // not passed on.
            final String deviceHardwareAddress = device.getAddress(); // MAC address
            bluetoothCallback.onDeviceDiscovered(deviceHardwareAddress);
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
            bluetoothCallback.onDiscoveryFinished();
        }
    }
}
