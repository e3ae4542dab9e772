package wifi;

import com.google.inject.ImplementedBy;

/**
 * Turns one Wi-Fi profile into both its connector and its security type.
 */
@ImplementedBy(WifiSecurityAdapter.class)
public interface WifiConnectorFactory {
    WifiSecurityMode createConnector(WifiNetworkInfo wifiProfile);

    WifiSecurityType getSecurityType(WifiNetworkInfo wifiProfile);
}
