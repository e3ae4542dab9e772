/*
 * Reads the issuer and serial number kept in SSO storage and asks the certificate installer to
 * remove the certificate they identify. No removal is attempted unless both values are non-blank.
 */
package lockdown.auth;

import com.google.inject.Inject;

import idpsso.SsoStorage;
import certificate.CertificateInstaller3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.text.StringsKt;

/*
    Removes the IdP SSO certificate recorded in the SSO storage.
 */
public final class IdpSsoCertCleaner {
    private final SsoStorage idpSsoStorage;
    private final CertificateInstaller3 certificateManager;
    
    @Inject
    public IdpSsoCertCleaner(SsoStorage idpSsoStorage, CertificateInstaller3 certificateManager) {
        this.idpSsoStorage = idpSsoStorage;
        this.certificateManager = certificateManager;
    }

    public void deleteIdpSsoCerts() {
        var ssoStorage = idpSsoStorage;

        // A blank issuer or serial leaves no key to identify a certificate, so the storage
        // reference is dropped and the removal is skipped.
        if (StringsKt.isBlank(ssoStorage.getCertificateIssuer()) || StringsKt.isBlank(ssoStorage.getCertificateSn()))
            ssoStorage = null;

        if (ssoStorage != null) {
            boolean deleteCertResult = certificateManager.removeCertificate(ssoStorage.getCertificateIssuer(),
                ssoStorage.getCertificateSn(), true);

            // The outcome is only logged; callers get no sign of whether the removal succeeded.
            log.debug("deleteCertResult: {}", deleteCertResult);
        }
    }

    private static final Logger log = LoggerFactory.getLogger(IdpSsoCertCleaner.class);

    public static final class Companion { }
}
