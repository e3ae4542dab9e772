/*
 * Access point controller that keeps the WifiApManagerBase behaviour for everything except
 * enabling or disabling the access point.
 */
package app.netinfo;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.inject.Inject;

public final class UnsupportedWifiApController extends WifiApManagerBase {

    @Inject
    public UnsupportedWifiApController(WifiManager wifiManager) {
        super(wifiManager);
    }

    @Override
    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        // Every call throws, whatever the configuration or enabled flag.
        throw new IllegalStateException("The functionality is not implemented");
    }
}
