package bluetooth2;

/**
 * Interface for listeners of bluetooth device events.
 */
public interface BluetoothDeviceListener {

    /**
     * Called when a new {@link android.bluetooth.BluetoothDevice BluetoothDevice} is found.
     *
     * @param device the found device
     */
    void onDeviceAdded(BluetoothDeviceWrapper device);

    /**
     * Called when a {@link android.bluetooth.BluetoothDevice BluetoothDevice} is removed.
     *
     * @param device the removed device
     */
    void onDeviceRemoved(BluetoothDeviceWrapper device);

}
