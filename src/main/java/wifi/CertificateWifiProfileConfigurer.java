/*
 * Builds WPA3-Enterprise profiles by setting 802.1X and WPA-EAP key management, CCMP and GCMP-256
 * ciphers, BIP-GMAC-128 management protection and RSN as the only protocol, then hands the EAP
 * method and credentials to the inherited helpers. The two cipher steps are public, overridable
 * methods, so a subclass can widen the cipher sets and still reuse configureEapWpa3 unchanged.
 */
package wifi;

import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;

import certificate.CertificateRepository2;
import certificate.CertificateStore2;
import app.wifi.WifiConfigurer;

public class CertificateWifiProfileConfigurer extends MultiCaCertificateConfigurator {

    @Inject
    public CertificateWifiProfileConfigurer(CertificateRepository2 certificateMetadataStorage, CertificateStore2 certificateDataStorage, WifiConfigurer wifiMacRandomizer) {
        super(certificateMetadataStorage, certificateDataStorage, wifiMacRandomizer);
    }

    /**
     * Protocols are cleared before RSN is set, so protocol bits already on the profile do not
     * remain; key management and cipher bits are only added here, never cleared.
     */
    @Override
    public void configureEapWpa3(WifiSettings2 settings, WifiConfiguration profile) {
        profile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        profile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        applyGroupCiphers(profile);
        applyPairwiseCiphers(profile);
        profile.allowedGroupManagementCiphers.set(WifiConfiguration.GroupMgmtCipher.BIP_GMAC_128);
        profile.allowedProtocols.clear();
        profile.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        applyEapMethod(settings, profile);
        applyCredentials(settings, profile);
    }

    /**
     * Adds to the group cipher set without clearing it; WpaSuiteBWifiConfigurer calls this and
     * then adds GCMP-128.
     */
    public void applyGroupCiphers(WifiConfiguration profile) {
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.GCMP_256);
    }

    public void applyPairwiseCiphers(WifiConfiguration profile) {
        profile.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        profile.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.GCMP_256);
    }
}
