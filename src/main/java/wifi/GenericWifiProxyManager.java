/*
 * Proxy manager that WifiProxyModule binds by default; each operation only logs an error.
 */
package wifi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericWifiProxyManager extends BaseWifiProxyConfigurer {
    private static final Logger LOG = LoggerFactory.getLogger(GenericWifiProxyManager.class);

    @Override
    public void reconnect() {
        LOG.error("GenericWifiProxyManager reconnect() is not supported");
    }

    @Override
    public boolean updateProxyUsingNetworkId(int networkId, WifiSettings2 wifiSettings, ProxySettings3 proxySettings) {
        LOG.error("GenericWifiProxyManager updateProxyUsingNetworkId() is not supported");
        // Callers get false whatever networkId or settings they pass, and the SSID update below
        // behaves the same way.
        return false;
    }

    @Override
    public boolean updateProxyUsingSsid(String accessPointId, ProxySettings3 proxySettings) {
        LOG.error("GenericWifiProxyManager updateProxyUsingSsid() is not supported");
        return false;
    }
}
