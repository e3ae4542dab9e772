/*
 * Stateless adapter whose two methods delegate straight to the WiFiUtils conversions for a
 * network's connector mode and security type.
 */
package wifi;

import net.quaritor.mobicontrol.wifi.WiFiUtils;

public final class WifiSecurityAdapter implements WifiConnectorFactory {
    @Override
    public WifiSecurityMode createConnector(WifiNetworkInfo config) {
        return WiFiUtils.toEapType(config);
    }

    @Override
    public WifiSecurityType getSecurityType(WifiNetworkInfo config) {
        return WiFiUtils.toSecurityType(config);
    }
}
