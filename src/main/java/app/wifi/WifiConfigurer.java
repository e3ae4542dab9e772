package app.wifi;

import android.net.wifi.WifiConfiguration;

import wifi.WifiSettings2;

/**
 * Encapsulates the configuration of a WifiConfiguration from the given WifiSettings.
 */
public interface WifiConfigurer {

    /**
     * Writes into a configuration the caller supplies rather than returning a new one.
     */
    void configure(WifiSettings2 settings, WifiConfiguration destination);
}
