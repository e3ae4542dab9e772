/*
 * Fills an Android WifiConfiguration from a WifiSettings2 profile for open, WEP and WPA-PSK
 * networks, as the concrete hooks of WifiProfileBuilder. applyBaseSettings writes the quoted SSID,
 * the hidden flag and the priority, wipes all five allowed bit sets, seeds the RSN and WPA
 * protocols, then hands the object to the shared WifiConfigurer. The configure hooks only add bits
 * and keys to that same object, so their bits survive only if they run after the wipe. All three
 * WPA3 hooks throw.
 */
package wifi;

import android.net.wifi.WifiConfiguration;

import javax.inject.Inject;

import app.util2.StringUtils;
import app.wifi.WifiConfigurer;
import app.wifi.WifiProfileBuilder;

public class BaseWifiConfigurationBuilder extends WifiProfileBuilder<WifiConfiguration> {
    private final WifiConfigurer commonConfigurer;

    @Inject
    public BaseWifiConfigurationBuilder(WifiConfigurer commonConfigurer) {
        this.commonConfigurer = commonConfigurer;
    }

    @Override
    protected void configureOpen(WifiSettings2 wifiSettings, WifiConfiguration wifiConfig) {
        // NONE is the bit WifiConfigurationWrapper.getSecurityType checks first, so this profile
        // reads back as open.
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    }


    @Override
    protected void configureWep(WifiSettings2 wifiSettings, WifiConfiguration wifiConfig) {
        final String pw = wifiSettings.getPassword();
        if (!StringUtils.isEmpty(pw)){
            // An empty or null password leaves slot 0 untouched; the transmit index below is set
            // to 0 either way.
            wifiConfig.wepKeys[0] = WifiSsidUtils.normalizeWepKey(pw);
        }
        wifiConfig.wepTxKeyIndex = 0;
        // Allowing both open-system and shared-key authentication lets the profile join either
        // kind of WEP access point.
        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
    }

    @Override
    protected void configurePsk(WifiSettings2 wifiSettings, WifiConfiguration wifiConfig) {
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        final String pw = wifiSettings.getPassword();
        if (!StringUtils.isEmpty(pw)){
            // Android expects an ASCII passphrase in double quotes, so abc12345 is stored as
            // "abc12345"; an empty password leaves preSharedKey unchanged.
            wifiConfig.preSharedKey = StringUtils.quote(pw);
        }
    }

    @Override
    protected void configureEap(WifiSettings2 wifiSettings, WifiConfiguration wifiConfig) {

    }

    @Override
    protected void configureEapWpa3192(WifiSettings2 wifiSettings, WifiConfiguration wifiConfig) {
        throw new UnsupportedSecurityTypeException( "Unsupported Wifi Security type" );
    }

    @Override
    protected void configureEapWpa3(WifiSettings2 wifiSettings, WifiConfiguration wifiConfig) {
        throw new UnsupportedSecurityTypeException( "Unsupported Wifi Security type" );
    }

    @Override
    protected void configureWpa3(WifiSettings2 wifiSettings, WifiConfiguration wifiConfig) {
        throw new UnsupportedSecurityTypeException( "Unsupported Wifi Security type" );
    }

    @Override
    protected WifiConfiguration newProfile() {
        return new WifiConfiguration();
    }

    @Override
    protected void applyExtras(WifiSettings2 wifiSettings, WifiConfiguration wifiConfig) {
        wifiConfig.status = WifiConfiguration.Status.ENABLED;
    }

    @Override
    protected void applyBaseSettings(WifiSettings2 wifiSettings, WifiConfiguration wifiConfig) {
        // Saved SSIDs are kept quoted, so Office becomes "Office"; updateProxyUsingSsid quotes its
        // lookup key the same way.
        wifiConfig.SSID = StringUtils.quote(wifiSettings.getSsid());
        // Marked hidden so the device probes for the SSID even when the access point does not
        // broadcast it.
        wifiConfig.hiddenSSID = true;
        wifiConfig.priority = 40;
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

        // Runs after every field above, so anything the shared configurer writes overrides these
        // defaults.
        commonConfigurer.configure(wifiSettings, wifiConfig);
    }
}
