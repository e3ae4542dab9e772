package wifi;

import net.quaritor.mobicontrol.wifi.WiFiUtils;

/**
 * Stateless adapter: both lookups delegate to WiFiUtils with the given network description.
 */
public final class WifiSecurityAdapter implements WifiConnectorFactory {
    @Override
    public WifiSecurityMode createConnector(WifiNetworkInfo config) {
        WifiSecurityMode eapMethod = WiFiUtils.toEapType(config);
        return eapMethod;
    }

    @Override
    public WifiSecurityType getSecurityType(WifiNetworkInfo config) {
        WifiSecurityType wifiSecurity = WiFiUtils.toSecurityType(config);
        return wifiSecurity;
    }
}
