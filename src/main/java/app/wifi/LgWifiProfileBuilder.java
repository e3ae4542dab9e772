/*
 * Builds LG MDM Wi-Fi configurations from WifiSettings2 through the WifiProfileBuilder template,
 * spelling out the allowed key management, protocol, authentication and cipher flags for each
 * security mode instead of naming a single security type. The base step sets fields shared by
 * every mode, open, WEP, PSK and EAP each set their own flags and credentials, and every WPA3
 * variant throws UnsupportedSecurityTypeException. EAP client and CA certificates are resolved to
 * paths through the injected certificate repository.
 */
package app.wifi;

import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiConfiguration.Status;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.lge.mdm.config.LGMDMWifiConfiguration;

import app.util2.StringUtils;

import certificate.CertificateRepository2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.Phase2AuthType;
import wifi.UnsupportedSecurityTypeException;
import wifi.WifiSecurityMode;
import wifi.WifiSettings2;
import wifi.WifiSsidUtils;

public class LgWifiProfileBuilder extends WifiProfileBuilder<LGMDMWifiConfiguration> {
    private static final Logger LOG = LoggerFactory.getLogger(LgWifiProfileBuilder.class);

    private final CertificateRepository2 certificateStore;

    @Inject
    public LgWifiProfileBuilder(CertificateRepository2 certificateStore) {
        this.certificateStore = certificateStore;
    }

    @Override
    protected LGMDMWifiConfiguration newProfile() {
        return new LGMDMWifiConfiguration();
    }

    @Override
    protected void applyBaseSettings(WifiSettings2 parameters, LGMDMWifiConfiguration wifiConfiguration) {
        // The SSID goes through StringUtils.encode rather than being copied raw as in the Samsung
        // and Knox builders.
        wifiConfiguration.SSID = StringUtils.encode(parameters.getSsid());
        // Every profile starts disabled, with priority 40 and marked as a hidden SSID, whatever
        // the security mode.
        wifiConfiguration.status = Status.DISABLED;
        wifiConfiguration.priority = 40;
        wifiConfiguration.hiddenSSID = true;
        // The anonymous identity is set here for every mode, not only EAP, and only when one is
        // supplied.
        if (parameters.getAnonymousIdentity() != null) {
            wifiConfiguration.setAnonymousIdentity(parameters.getAnonymousIdentity());
        }
    }

    @Override
    protected void configureOpen(WifiSettings2 parameters, LGMDMWifiConfiguration wifiConfiguration) {
        // Open networks use no key management; authentication algorithms are cleared while
        // protocol and cipher flags are still set broadly.
        wifiConfiguration.allowedKeyManagement.set(KeyMgmt.NONE);
        wifiConfiguration.allowedProtocols.set(Protocol.RSN);
        wifiConfiguration.allowedProtocols.set(Protocol.WPA);
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
        wifiConfiguration.allowedGroupCiphers.set(GroupCipher.WEP40);
        wifiConfiguration.allowedGroupCiphers.set(GroupCipher.WEP104);
        wifiConfiguration.allowedGroupCiphers.set(GroupCipher.TKIP);
        wifiConfiguration.allowedGroupCiphers.set(GroupCipher.CCMP);
    }

    @Override
    protected void configureWep(WifiSettings2 parameters, LGMDMWifiConfiguration wifiConfiguration) {
        // WEP allows both open and shared-key authentication with 40- and 104-bit WEP group
        // ciphers.
        wifiConfiguration.allowedKeyManagement.set(KeyMgmt.NONE);
        wifiConfiguration.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
        wifiConfiguration.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
        wifiConfiguration.allowedGroupCiphers.set(GroupCipher.WEP40);
        wifiConfiguration.allowedGroupCiphers.set(GroupCipher.WEP104);
        String password = parameters.getPassword();
        // With a password that isEmpty does not reject, the normalized key fills slot 0 and the
        // transmit index points at that slot; otherwise no key is written.
        if (!StringUtils.isEmpty(password)) {
            wifiConfiguration.wepTxKeyIndex = 0;
            wifiConfiguration.wepKeys[0] = WifiSsidUtils.normalizeWepKey(password);
        }
    }

    @Override
    protected void configurePsk(WifiSettings2 parameters, LGMDMWifiConfiguration wifiConfiguration) {
        // PSK accepts WPA and RSN with both CCMP and TKIP pairwise ciphers and all four group
        // ciphers.
        wifiConfiguration.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
        wifiConfiguration.allowedProtocols.set(Protocol.WPA);
        wifiConfiguration.allowedProtocols.set(Protocol.RSN);
        wifiConfiguration.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
        wifiConfiguration.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
        wifiConfiguration.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
        wifiConfiguration.allowedGroupCiphers.set(GroupCipher.TKIP);
        wifiConfiguration.allowedGroupCiphers.set(GroupCipher.CCMP);
        wifiConfiguration.allowedGroupCiphers.set(GroupCipher.WEP40);
        wifiConfiguration.allowedGroupCiphers.set(GroupCipher.WEP104);
        // The password is passed through StringUtils.encode before becoming the pre-shared key.
        wifiConfiguration.preSharedKey = StringUtils.encode(parameters.getPassword());
    }

    @Override
    protected void configureWpa3(WifiSettings2 parameters, LGMDMWifiConfiguration wifiConfiguration) {
        throw new UnsupportedSecurityTypeException(UNSUPPORTED_SECURITY);
    }

    @Override
    protected void configureEap(WifiSettings2 parameters, LGMDMWifiConfiguration wifiConfiguration) {
        // EAP allows two key-management schemes and both WPA protocols; the LEAP auth algorithm is
        // added only when the EAP method is LEAP.
        wifiConfiguration.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
        wifiConfiguration.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
        wifiConfiguration.allowedProtocols.set(Protocol.WPA);
        wifiConfiguration.allowedProtocols.set(Protocol.RSN);
        if (parameters.getEapMethod() == WifiSecurityMode.LEAP) {
            wifiConfiguration.allowedAuthAlgorithms.set(AuthAlgorithm.LEAP);
        }
        wifiConfiguration.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
        wifiConfiguration.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
        wifiConfiguration.allowedGroupCiphers.set(GroupCipher.WEP40);
        wifiConfiguration.allowedGroupCiphers.set(GroupCipher.WEP104);
        wifiConfiguration.allowedGroupCiphers.set(GroupCipher.TKIP);
        wifiConfiguration.allowedGroupCiphers.set(GroupCipher.CCMP);
        // The EAP method is passed by its enum constant name.
        wifiConfiguration.setEap(parameters.getEapMethod().name());

        // A missing phase-2 type falls back to MSCHAP with a warning, so setPhase2 always receives
        // a value here.
        if (Optional.fromNullable(parameters.getPhase2Auth()).isPresent()) {
            wifiConfiguration.setPhase2(parameters.getPhase2Auth().name());
        }
        else {
            wifiConfiguration.setPhase2(Phase2AuthType.MSCHAP.name());
            LOG.warn("Auth phase2 updated to {}", wifiConfiguration.getPhase2());
        }

        wifiConfiguration.setIdentity(parameters.getUser());
        wifiConfiguration.setPassword(parameters.getPassword());

        // hasUserCertificate gates the lookup; orNull may store a null path, and the private key
        // is set to the same path as the client certificate.
        if (parameters.hasUserCertificate()) {
            wifiConfiguration.setClientCert(certificateStore.findCertificatePath(
                    parameters.getUserCertName(), parameters.getUserCertKey()).orNull());
            wifiConfiguration.setPrivateKey(wifiConfiguration.getClientCert());
        }
        // The CA certificate is looked up from the consignor and corporate CA names only when
        // hasCaCertificate reports one.
        if (parameters.hasCaCertificate()) {
            wifiConfiguration.setCaCert(certificateStore.findCertificatePath(
                    parameters.getConsignorCaCertName(), parameters.getCorporateCaCertName()).orNull());
        }
    }

    @Override
    protected void configureEapWpa3(WifiSettings2 parameters, LGMDMWifiConfiguration wifiConfiguration) {
        throw new UnsupportedSecurityTypeException(UNSUPPORTED_SECURITY);
    }

    @Override
    protected void configureEapWpa3192(WifiSettings2 parameters, LGMDMWifiConfiguration wifiConfiguration) {
        throw new UnsupportedSecurityTypeException(UNSUPPORTED_SECURITY);
    }
}
