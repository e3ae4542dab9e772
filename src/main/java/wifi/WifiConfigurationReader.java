/*
 * Reads single fields out of an Android WifiConfiguration: SSID, password and static IP
 * configuration, plus proxy and EAP settings, which come back as strings.
 */
package wifi;

import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;

public interface WifiConfigurationReader {
    String getSsid(WifiConfiguration configuration);

    String getPassword(WifiConfiguration configuration);

    StaticIpConfiguration getStaticIpConfiguration(WifiConfiguration configuration);
    String getProxySettings(WifiConfiguration configuration);
    String getEapSettings(WifiConfiguration configuration);
}
