/*
 * Bluetooth actions on one device, implemented by BluetoothController; only disconnectHeadset
 * declares SaveException.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;

import app.exceptions2.SaveException;

public interface BluetoothOperations {

    boolean removeBond(final BluetoothDevice device);

    boolean disconnectHeadset(final BluetoothDevice device) throws SaveException;

    boolean cancelBond(final BluetoothDevice device);

    boolean cancelPairingUserInput(final BluetoothDevice device);

}
