/*
 * Base for Wi-Fi hotspot controllers that forwards reading and writing the hotspot configuration,
 * and the hotspot-enabled check, straight to the WifiManager given at construction; subclasses
 * reach the same instance through getWifiManager.
 */
package app.netinfo;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

public abstract class WifiApManagerBase implements WifiApController {
    private final WifiManager wifiManager;

    public WifiApManagerBase(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    protected final WifiManager getWifiManager() {
        return this.wifiManager;
    }

    @Override
    public WifiConfiguration getWifiApConfiguration() {
        return this.wifiManager.getWifiApConfiguration();
    }

    @Override
    public boolean setWifiApConfiguration(WifiConfiguration config) {
        return this.wifiManager.setWifiApConfiguration(config);
    }

    @Override
    public boolean isWifiApEnabled() {
        return this.wifiManager.isWifiApEnabled();
    }
}
