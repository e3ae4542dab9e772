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

    @Override
    public void configureEapWpa3(WifiSettings2 settings, WifiConfiguration profile) {
        // Sets the bits directly without calling the superclass configure. Ciphers go through the
        // two overridable hooks, so subclasses can add bits.
        profile.allowedKeyManagement.set(3);
        profile.allowedKeyManagement.set(2);
        applyGroupCiphers(profile);
        applyPairwiseCiphers(profile);
        profile.allowedGroupManagementCiphers.set(1);
        // Cleared first so exactly one protocol bit remains set, whatever the profile held before.
        profile.allowedProtocols.clear();
        profile.allowedProtocols.set(1);
        applyEapMethod(settings, profile);
        applyCredentials(settings, profile);
    }

    public void applyGroupCiphers(WifiConfiguration profile) {
        profile.allowedGroupCiphers.set(3);
        profile.allowedGroupCiphers.set(5);
    }

    public void applyPairwiseCiphers(WifiConfiguration profile) {
        profile.allowedPairwiseCiphers.set(2);
        profile.allowedPairwiseCiphers.set(3);
    }
}
