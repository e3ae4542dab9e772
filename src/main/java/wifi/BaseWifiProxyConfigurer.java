/*
 * Turns a profile's proxy fields into ProxySettings3 and applies them through
 * updateProxyUsingNetworkId or updateProxyUsingSsid, optionally reconnecting afterwards.
 */
package wifi;

public abstract class BaseWifiProxyConfigurer implements WifiProxyManager2 {


    @Override
    public void configureWifiProxy(int networkId, WifiSettings2 wifiSecuritySettings, boolean reconnect) throws WifiProxyException {
        String proxyAddress = wifiSecuritySettings.getProxyAddress();
        String proxyPort = wifiSecuritySettings.getProxyPort();
        String pacUrl = wifiSecuritySettings.getProxyPacURL();

        ProxySettings3 proxySettings;
        if (proxyAddress.length() > 0 && proxyPort.length() > 0) {
            proxySettings = ProxySettings3.createWithExclusions(proxyAddress, Integer.parseInt(proxyPort), wifiSecuritySettings.getProxyExcludeList());
        } else if (pacUrl.length() > 0) {
            proxySettings = ProxySettings3.createFromPacUrl(pacUrl);
        } else {
            LogHolder.getLogger().info("No proxy settings found");
            return;
        }
        boolean bUpdateProxyUsingNetworkId;
        // -1 and -2 mean no usable network ID, so the SSID is used instead
        if ((networkId != -2) && (networkId != -1)) {
            LogHolder.getLogger().debug("Update Proxy using network ID");
            bUpdateProxyUsingNetworkId = updateProxyUsingNetworkId(networkId, wifiSecuritySettings, proxySettings);
        } else {
            LogHolder.getLogger().debug("Update Proxy using SSID");
            bUpdateProxyUsingNetworkId = updateProxyUsingSsid(wifiSecuritySettings.getSsid(), proxySettings);
        }
        // A failed update always throws, whatever reconnect is; a successful update with reconnect
        // false simply returns.
        if (bUpdateProxyUsingNetworkId && reconnect) {
            reconnect();
        } else if (!bUpdateProxyUsingNetworkId) {
            throw new WifiProxyException("Cannot configure Wi-Fi for " + wifiSecuritySettings.getSsid());
        }

    };

}
