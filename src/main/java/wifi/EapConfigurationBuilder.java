/*
 * Extends the base builder with enterprise setup: configureEap sets 802.1X and WPA-EAP key
 * management plus the cipher and protocol bits, then delegates to two subclass hooks. Subclasses
 * choose the EAP method and supply credentials, and the method hook runs before the credentials
 * hook.
 */
package wifi;

import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;

import app.wifi.WifiConfigurer;

public abstract class EapConfigurationBuilder extends BaseWifiConfigurationBuilder {

    @Inject
    protected EapConfigurationBuilder(WifiConfigurer commonConfigurer) {
        super(commonConfigurer);
    }

    @Override
    protected void configureEap(WifiSettings2 wifiSettings, WifiConfiguration wifiConfig) {
        // IEEE8021X or WPA_EAP is what makes WifiConfigurationWrapper.getSecurityType report EAP,
        // unless NONE or WPA_PSK is also set.
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);

        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);

        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);

        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);


        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

        applyEapMethod(wifiSettings, wifiConfig);
        applyCredentials(wifiSettings, wifiConfig);
    }

    protected abstract void applyCredentials(WifiSettings2 wifiSettings, WifiConfiguration wifiConfig);

    protected abstract void applyEapMethod(WifiSettings2 wifiSettings, WifiConfiguration wifiConfig);
}
