package bluetooth2;

/**
 * Callbacks for one scan started through ScanStarter.startScan.
 */
public interface DiscoveryListener {

    /**
     * Executed when a Bluetooth device has been found.
     */
    void onDeviceDiscovered(String bluetoothDeviceAddress);

    /**
     * Executed when discovery finishes.
     */
    void onDiscoveryFinished();

}
