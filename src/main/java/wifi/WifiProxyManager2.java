package wifi;

/**
 * Proxy operations on configured networks. Each proxy module binds one implementation as a
 * singleton.
 */
public interface WifiProxyManager2 {

    /**
     * Throws WifiProxyException when the proxy cannot be applied.
     */
    void configureWifiProxy(int netId, WifiSettings2 settings, boolean autoJoin ) throws
            WifiProxyException;

    /**
     * @param netId networkId value of access point
     * @param wifiSettings Wi-Fi profile to update
     * @param proxySettings profile with Proxy settings
     * @return true if proxy update succeeded
     */
    boolean updateProxyUsingNetworkId(int netId, WifiSettings2 wifiSettings, ProxySettings3 proxySettings);
    /**
     * @param accessPointId SSID of access point
     * @param proxySettings           profile with Proxy settings
     * @return true if update succeeded
     */
    boolean updateProxyUsingSsid(String accessPointId, ProxySettings3 proxySettings);

    /**
     * disconnect and reconnect
     */
    void reconnect();
}
