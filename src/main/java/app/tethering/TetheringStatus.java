package app.tethering;

/**
 * Represents if some kind of tethering technology on device is enabled.
 */
public interface TetheringStatus {

    /**
     * Returns if Bluetooth is enabled on device.
     */
    boolean isBluetoothEnabled();

    /**
     * Returns if Usb tethering is enabled on device.
     */
    boolean isUsbEnabled();

    /**
     * Returns if Wi-Fi is enabled on device.
     */
    boolean isWifiEnabled();

    /**
     * Returns if Wi-Fi AP is enabled on device.
     */
    boolean isWifiApEnabled();
}
