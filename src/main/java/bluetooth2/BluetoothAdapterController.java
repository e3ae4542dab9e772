package bluetooth2;

/**
 * Provides access to some of the methods in {@link android.bluetooth.BluetoothAdapter}.
 */
public interface BluetoothAdapterController {

    void setScanMode(int mode);

    /**
     * Get current Bluetooth scan mode.
     *
     * @return -1 if the device does not have an adapter.
     */
    int getScanMode();

    void cancelDiscovery();

    /**
     * Get current Bluetooth discoverable timeout.
     *
     * @return 0 if the device does not have an adapter or if
     * an error occurred.
     */
    int getDiscoverableTimeout();

    /**
     * Determines whether Bluetooth is in the process of discovering nearby devices.
     *
     * @return {@code true} if a discovery is currently active.
     */
    boolean isDiscovering();

    /**
     * ManagerBluetoothAdapterController ignores the duration and sets only the scan mode.
     */
    void setScanModeWithDuration(int scanMode, long duration);

    /**
     * Start Bluetooth device discovery.
     * See {@link android.bluetooth.BluetoothAdapter#startDiscovery()}.
     *
     * @return {@code false} if the device does not have an adapter or if discovery could not be started.
     */
    boolean startDiscovery();

    /**
     * ManagerBluetoothAdapterController treats the value as milliseconds, the same unit its
     * getDiscoverableTimeout returns.
     */
    void setDiscoverableTimeout(int timeout);

    /**
     * ManagerBluetoothAdapterController checks for its adapter. The legacy controller checks for a
     * default adapter.
     */
    boolean isSupported();
}
