package app.tethering;

/**
 * Represents if some kind of tethering technology on device is enabled.
 */
public interface TetheringStatus {

    /**
     * Returns if the tether state (or the Wi-Fi AP or supplicant state) changed.
     */
    boolean isTetherStateChanged();

    /**
     * Returns if USB is connected.
     */
    boolean isUsbConnected();

    /**
     * Returns if an interface is tethered.
     */
    boolean hasActiveTether();

    /**
     * Returns if Wi-Fi P2P is enabled on device.
     */
    boolean isWifiP2pEnabled();
}
