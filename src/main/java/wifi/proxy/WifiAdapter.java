/*
 * Declares the Wi-Fi operations the proxy code needs, so WifiAdapterProvider can choose an
 * implementation by API level. applyProxySettings changes the given configuration instead of
 * returning a new one.
 */
package wifi.proxy;

import android.net.wifi.WifiConfiguration;

import java.util.List;

import net.quaritor.mobicontrol.syvetro.wificonfiguration.WifiProxySettingsInfo;

public interface WifiAdapter
{
    int addNetwork(WifiConfiguration configuration);

    int updateNetwork(WifiConfiguration configuration);

    boolean saveConfiguration();

    boolean isWifiEnabled();

    boolean disableNetwork(int networkId);

    void setWifiEnabled(boolean status);

    void applyProxySettings(WifiConfiguration config, WifiProxySettingsInfo proxySettings);

    boolean enableNetwork(int networkId, boolean disableOthers);

    boolean removeNetwork(int networkId);

    List<WifiConfiguration> getConfiguredNetworks();
}
