package wifi;

/**
 * Provides information about the state of the Wi-Fi network.
 */
public interface WifiStateProvider {
    /**
     * The enabled state and the network details from get() are read separately.
     */
    boolean isWifiEnabled();

    WifiNetworkInfo get();
}
