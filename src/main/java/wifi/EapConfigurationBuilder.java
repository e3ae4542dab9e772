package wifi;

import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;

import app.wifi.WifiConfigurer;

/**
 * Sets the EAP key management and cipher bits, then lets subclasses choose the EAP method and
 * credentials.
 */
public abstract class EapConfigurationBuilder extends BaseWifiConfigurationBuilder {

    @Inject
    protected EapConfigurationBuilder(WifiConfigurer commonConfigurer) {
        super(commonConfigurer);
    }

    @Override
    protected void configureEap(WifiSettings2 wifiSettings, WifiConfiguration wifiConfig) {
        wifiConfig.allowedKeyManagement.set(3 ); //KeyMgmt.IEEE8021X

        wifiConfig.allowedKeyManagement.set(2 ); // KeyMgmt.WPA_EAP

        // All group ciphers, WEP included, are allowed. The wrapper still reports EAP because key
        // management is checked first.
        wifiConfig.allowedGroupCiphers.set(3 ); //GroupCipher.CCMP
        wifiConfig.allowedGroupCiphers.set(2 ); //GroupCipher.TKIP
        wifiConfig.allowedGroupCiphers.set(1 ); //GroupCipher.WEP104
        wifiConfig.allowedGroupCiphers.set(0 ); //GroupCipher.WEP40

        wifiConfig.allowedPairwiseCiphers.set(2 ); // PairwiseCipher.CCMP
        wifiConfig.allowedPairwiseCiphers.set(1 ); // PairwiseCipher.TKIP


        wifiConfig.allowedProtocols.set(1 ); //Protocol.RSN
        wifiConfig.allowedProtocols.set(0 ); //Protocol.WPA

        // Subclass hooks run after the cipher bits are set, so they may change them. The method is
        // applied before credentials.
        applyEapMethod(wifiSettings, wifiConfig);
        applyCredentials(wifiSettings, wifiConfig);
    }

    protected abstract void applyCredentials(WifiSettings2 wifiSettings, WifiConfiguration wifiConfig);

    protected abstract void applyEapMethod(WifiSettings2 wifiSettings, WifiConfiguration wifiConfig);
}
