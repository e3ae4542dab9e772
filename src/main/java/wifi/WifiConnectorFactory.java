/*
 * Maps a WifiNetworkInfo profile to its security-mode connector and to its security type.
 */
package wifi;

public interface WifiConnectorFactory {
    WifiSecurityMode createConnector(WifiNetworkInfo wifiProfile);

    WifiSecurityType getSecurityType(WifiNetworkInfo wifiProfile);
}
