package app.netinfo;

import android.net.wifi.WifiConfiguration;

public interface WifiApController {

    /**
     * Broadcast action for Wi-Fi access point state changes.
     */
    String ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";

    /**
     * Returns the wifi access point configuration.
     */
    WifiConfiguration getWifiApConfiguration();

    /**
     * Enables or disables the wifi access point with the given configuration.
     */
    boolean setWifiApEnabled(WifiConfiguration wifiConfiguration, boolean enable);

    /**
     * Sets the configuration for the wifi access point.
     */
    boolean setWifiApConfiguration(WifiConfiguration wifiConfiguration);

    boolean isWifiApEnabled();

    /**
     * Holder repeating ACTION_WIFI_AP_STATE_CHANGED; its private constructor leaves Companion
     * below as the only instance.
     */
    public static final class Companion {

        public static final String ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";

        private Companion() {
        }
    }

    public static final WifiApController.Companion Companion
            = new WifiApController.Companion();
}
