package bluetooth2;

/**
 * Provides Bluetooth device event notifications.
 */
public interface BluetoothEventSource {
    /**
     * Start broadcast receiver.
     */
    void start();

    /**
     * Add listener.
     *
     * @param listener listener
     */
    void addListener(BluetoothDeviceListener listener);
}
