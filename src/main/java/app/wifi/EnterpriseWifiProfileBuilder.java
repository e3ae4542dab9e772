/*
 * Builds Samsung WifiAdminProfile objects from WifiSettings2 for the WifiProfileBuilder template:
 * the base step fills SSID and security type, then the one configure method matching the security
 * mode adds credentials. Open, WEP, PSK and EAP are filled in, while each WPA3 variant throws
 * UnsupportedSecurityTypeException. EAP certificates are resolved to paths through the injected
 * certificate repository.
 */
package app.wifi;

import android.app.enterprise.WifiAdminProfile;

import com.google.inject.Inject;

import app.util2.StringUtils;

import certificate.CertificateRepository2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.SecurityTypeNames;
import wifi.UnsupportedSecurityTypeException;
import wifi.WifiSettings2;
import wifi.WifiSsidUtils;

/**
 * Samsung specific implementation of the {@link WifiProfileBuilder}.
 */
public class EnterpriseWifiProfileBuilder extends WifiProfileBuilder<WifiAdminProfile>
{
    private static final Logger LOG = LoggerFactory.getLogger(EnterpriseWifiProfileBuilder.class);

    @Inject
    public EnterpriseWifiProfileBuilder(CertificateRepository2 certificateStore) {
        this.certificateStore = certificateStore;
    }

    @Override
    protected WifiAdminProfile newProfile() {
        return new WifiAdminProfile();
    }

    @Override
    protected void applyBaseSettings(WifiSettings2 parameters, WifiAdminProfile wifiConfiguration) {
        wifiConfiguration.ssid = parameters.getSsid();
        wifiConfiguration.security = SecurityTypeNames.getSecurityType(parameters);
    }

    @Override
    protected void configureOpen(WifiSettings2 parameters, WifiAdminProfile wifiConfiguration) {
        // Nothing to configure
    }

    @Override
    protected void configureWep(WifiSettings2 parameters, WifiAdminProfile wifiConfiguration) {
        wifiConfiguration.security = SecurityTypeNames.getSecurityType(parameters);
        // A password that isEmpty rejects leaves the WEP key unset; otherwise the normalized key
        // goes into key slot 1, and wepKeyId selects that slot.
        if (!StringUtils.isEmpty(parameters.getPassword())) {
            wifiConfiguration.wepKey1 = WifiSsidUtils.normalizeWepKey(parameters.getPassword());
            wifiConfiguration.wepKeyId = 1;
        }
    }

    @Override
    protected void configurePsk(WifiSettings2 parameters, WifiAdminProfile wifiConfiguration) {
        // The passphrase is copied as given, with no normalization or encoding.
        wifiConfiguration.psk = parameters.getPassword();
    }

    @Override
    protected void configureWpa3(WifiSettings2 parameters, WifiAdminProfile wifiConfiguration) {
        throw new UnsupportedSecurityTypeException(UNSUPPORTED_SECURITY);
    }

    @Override
    protected void configureEap(WifiSettings2 parameters, WifiAdminProfile wifiConfiguration) {
        LOG.debug("mode={}, method={}", parameters.getWifiSecurity(), parameters.getEapMethod());
        // phase2 takes the enum constant's name, so getPhase2Auth must return a value here; a null
        // would throw NullPointerException.
        wifiConfiguration.phase2 = parameters.getPhase2Auth().name();
        wifiConfiguration.userIdentity = parameters.getUser();
        wifiConfiguration.password = parameters.getPassword();
        // The anonymous identity is written only when supplied, leaving the profile's default
        // otherwise.
        if (parameters.getAnonymousIdentity() != null) {
            wifiConfiguration.anonymousIdentity = parameters.getAnonymousIdentity();
        }
        // The lookup needs both certificate name and key; orNull can leave the field null when
        // nothing is found, and the private key is pointed at the same path as the client
        // certificate.
        if (parameters.getUserCertName() != null && parameters.getUserCertKey() != null) {
            wifiConfiguration.clientCertification = certificateStore.findCertificatePath(
                    parameters.getUserCertName(), parameters.getUserCertKey()).orNull();
            wifiConfiguration.privateKey = wifiConfiguration.clientCertification;
        }
        // The CA lookup runs only when both CA names are present and likewise may yield null.
        if (parameters.getConsignorCaCertName() != null && parameters.getCorporateCaCertName() != null) {
            wifiConfiguration.caCertificate = certificateStore.findCertificatePath(
                    parameters.getConsignorCaCertName(), parameters.getCorporateCaCertName()).orNull();
        }
    }

    @Override
    protected void configureEapWpa3(WifiSettings2 parameters, WifiAdminProfile wifiConfiguration) {
        throw new UnsupportedSecurityTypeException(UNSUPPORTED_SECURITY);
    }

    @Override
    protected void configureEapWpa3192(WifiSettings2 parameters, WifiAdminProfile wifiConfiguration) {
        throw new UnsupportedSecurityTypeException(UNSUPPORTED_SECURITY);
    }

    private final CertificateRepository2 certificateStore;
}
