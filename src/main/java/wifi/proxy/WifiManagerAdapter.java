/*
 * Implements WifiAdapter on the system WifiManager, passing most calls straight through.
 * applyProxySettings picks a proxy mode from the settings with resolveProxySettings, then builds
 * the matching ProxyInfo with createProxyInfo, and writes both into the configuration's
 * IpConfiguration. The Oreo subclass overrides saveConfiguration and uses getWifiManager for the
 * shared manager.
 */
package wifi.proxy;

import android.content.Context;
import android.net.IpConfiguration;
import android.net.IpConfiguration.ProxySettings;
import android.net.ProxyInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

import net.quaritor.mobicontrol.syvetro.wificonfiguration.WifiProxySettingsInfo;

public class WifiManagerAdapter implements WifiAdapter
{
    private final WifiManager wifiManager;

    WifiManagerAdapter(Context context)
    {
        // The application context is used for the system service lookup.
        this.wifiManager = (WifiManager)context.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
    }

    /**
     * Returns null for NONE, which clears the HTTP proxy when passed to setHttpProxy.
     */
    private ProxyInfo createProxyInfo(ProxySettings mode, WifiProxySettingsInfo proxySettings)
    {
        ProxyInfo proxyInfo = null;
        if (mode == ProxySettings.PAC)
        {
            proxyInfo = new ProxyInfo(Uri.parse(proxySettings.getPacUrl()));
        }
        else if (mode == ProxySettings.STATIC)
        {
            proxyInfo = new ProxyInfo(proxySettings.getHost(), proxySettings.getPort(), proxySettings.getExclusionList());
        }
        return proxyInfo;
    }

    /**
     * A PAC URL wins over a host. Example: with both a PAC URL and a host set, the result is PAC
     * and the host is ignored.
     */
    private static ProxySettings resolveProxySettings(WifiProxySettingsInfo proxySettings)
    {
        if (!TextUtils.isEmpty(proxySettings.getPacUrl()))
        {
            return ProxySettings.PAC;
        }
        else if (!TextUtils.isEmpty(proxySettings.getHost()))
        {
            return ProxySettings.STATIC;
        }
        return ProxySettings.NONE;
    }

    @Override
    public int addNetwork(WifiConfiguration config)
    {
        return wifiManager.addNetwork(config);
    }

    @Override
    public int updateNetwork(WifiConfiguration config)
    {
        return wifiManager.updateNetwork(config);
    }

    @Override
    public boolean saveConfiguration()
    {
        return wifiManager.saveConfiguration();
    }

    /**
     * Package-private so subclasses and helpers in this package can reach the same manager
     * instance.
     */
    WifiManager getWifiManager()
    {
        return wifiManager;
    }

    @Override
    public boolean isWifiEnabled()
    {
        // Only the enabled state counts; enabling, disabling and unknown states all give false.
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    @Override
    public boolean disableNetwork(int networkId)
    {
        return wifiManager.disableNetwork(networkId);
    }

    @Override
    public void setWifiEnabled(boolean enable)
    {
        wifiManager.setWifiEnabled(enable);
    }

    @Override
    public void applyProxySettings(WifiConfiguration config, WifiProxySettingsInfo proxySettings)
    {
        // Changes the IpConfiguration of the given config in place. The caller must still add or
        // update the network for the change to take effect.
        IpConfiguration ipConfiguration = config.getIpConfiguration();
        ProxySettings mode = resolveProxySettings(proxySettings);
        ipConfiguration.setProxySettings(mode);
        ipConfiguration.setHttpProxy(createProxyInfo(mode, proxySettings));
    }

    @Override
    public boolean enableNetwork(int netId, boolean disableOthers)
    {
        return wifiManager.enableNetwork(netId, disableOthers);
    }

    @Override
    public boolean removeNetwork(int netId)
    {
        return wifiManager.removeNetwork(netId);
    }

    /**
     * The throws clause only documents that the platform call can raise SecurityException when
     * permission is missing.
     */
    @Override
    public List<WifiConfiguration> getConfiguredNetworks() throws SecurityException
    {
        return wifiManager.getConfiguredNetworks();
    }
}
