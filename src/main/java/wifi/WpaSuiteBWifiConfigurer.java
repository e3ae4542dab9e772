/*
 * Extends the certificate configurer in three ways: the inherited WPA3-Enterprise path gains
 * GCMP-128 through the cipher overrides, a WPA3 Suite-B 192-bit path is built when WifiManager
 * reports support, and WPA3-Personal profiles use SAE. Each method sets bits on the passed
 * WifiConfiguration in place and relies on the base-class helpers for the EAP method and
 * credentials.
 */
package wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.inject.Inject;

import certificate.CertificateRepository2;
import certificate.CertificateStore2;
import app.wifi.WifiConfigurer;

public final class WpaSuiteBWifiConfigurer extends CertificateWifiProfileConfigurer {

    private final WifiManager wifiManager;

    @Inject
    public WpaSuiteBWifiConfigurer(CertificateRepository2 certificateMetadataStorage, CertificateStore2 certificateDataStorage, WifiConfigurer wifiMacRandomizer, WifiManager wifiManager) {
        super(certificateMetadataStorage, certificateDataStorage, wifiMacRandomizer);
        this.wifiManager = wifiManager;
    }

    /**
     * Because the parent's configureEapWpa3 calls this method, its group ciphers become CCMP,
     * GCMP-256 and GCMP-128; the pairwise override below does the same for pairwise ciphers.
     */
    @Override
    public void applyGroupCiphers(WifiConfiguration profile) {
        super.applyGroupCiphers(profile);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.GCMP_128);
    }

    @Override
    public void applyPairwiseCiphers(WifiConfiguration profile) {
        super.applyPairwiseCiphers(profile);
        profile.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.GCMP_128);
    }


    /**
     * With Suite-B support, the profile gets 802.1X plus SUITE_B_192 key management, GCMP-256 and
     * GCMP-128 ciphers, BIP-GMAC-256 and RSN only, and returns before the parent method; CCMP is
     * not added on this path. Without support, the parent's configureEapWpa3192 builds the
     * profile.
     */
    @Override
    public void configureEapWpa3192(WifiSettings2 settings, WifiConfiguration profile) {
        if (wifiManager.isWpa3SuiteBSupported()) {
            profile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            profile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.SUITE_B_192);
            profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.GCMP_256);
            profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.GCMP_128);
            profile.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.GCMP_256);
            profile.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.GCMP_128);
            profile.allowedGroupManagementCiphers.set(WifiConfiguration.GroupMgmtCipher.BIP_GMAC_256);
            profile.allowedProtocols.clear();
            profile.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            applyEapMethod(settings, profile);
            applyCredentials(settings, profile);
            return;
        }
        super.configureEapWpa3192(settings, profile);
    }

    /**
     * Sets SAE for both the auth algorithm and key management, with GCMP-256 ciphers and
     * BIP-GMAC-256; no protocol bits are touched.
     */
    @Override
    public void configureWpa3(WifiSettings2 settings, WifiConfiguration profile) {
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.GCMP_256);
        profile.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.GCMP_256);
        profile.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SAE);
        profile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.SAE);
        profile.allowedGroupManagementCiphers.set(WifiConfiguration.GroupMgmtCipher.BIP_GMAC_256);
        String password = settings.getPassword();
        // The password is wrapped in double quotes, the WifiConfiguration form for a passphrase
        // rather than a hex key, so abc becomes "abc"; a null or empty password leaves
        // preSharedKey unchanged.
        if (!(password == null || password.length() == 0)) {
            profile.preSharedKey = '\"' + password + '\"';
        }
    }

}
