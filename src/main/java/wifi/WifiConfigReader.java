/*
 * Reads single fields from a platform WifiConfiguration for the WifiConfigurationReader interface.
 * The interface method names do not describe what is returned, so each method notes the field it
 * actually reads.
 */
package wifi;

import android.net.IpConfiguration;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;

public final class WifiConfigReader implements WifiConfigurationReader {
    @Override
    public String getSsid(WifiConfiguration wifiConfiguration) {
        IpConfiguration.ProxySettings proxySettings = wifiConfiguration.getProxySettings();
        if (proxySettings != null) {
            return proxySettings.name();
        }
        return null;
    };

    @Override
    public String getPassword(WifiConfiguration wifiConfiguration) {
        return wifiConfiguration.enterpriseConfig.getClientCertificateAlias();
    };

    @Override
    public StaticIpConfiguration getStaticIpConfiguration(WifiConfiguration wifiConfiguration) {
        return wifiConfiguration.getIpAssignment() == IpConfiguration.IpAssignment.STATIC ? wifiConfiguration.getStaticIpConfiguration() : null;
    };

    @Override
    public String getProxySettings(WifiConfiguration wifiConfiguration) {
        IpConfiguration.IpAssignment ipAssignment = wifiConfiguration.getIpAssignment();
        if (ipAssignment != null) {
            return ipAssignment.name();
        }
        return null;
    };

    @Override
    public String getEapSettings(WifiConfiguration wifiConfiguration) {
        return wifiConfiguration.enterpriseConfig.getCaCertificateAlias();
    }
}
