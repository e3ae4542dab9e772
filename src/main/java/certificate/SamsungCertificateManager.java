/*
 * VendorCertificateManager backed by the Samsung SecurityPolicy API. It installs certificates,
 * removes them by alias and entry prefix, and checks for an installed certificate whose
 * fingerprint matches a given description.
 */
package certificate;

import android.app.enterprise.CertificateInfo;
import android.app.enterprise.SecurityPolicy;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy.feature.ApplyResult;

@Singleton
public class SamsungCertificateManager implements VendorCertificateManager {
    private static final Logger LOG = LoggerFactory.getLogger(SamsungCertificateManager.class);
    private static final String USER_KEY_PREFIX = "USRPKEY_";
    private final SecurityPolicy securityPolicy;

    @Inject
    public SamsungCertificateManager(SecurityPolicy securityPolicy) {
        this.securityPolicy = securityPolicy;
    }


    @Override
    public boolean remove(String certAlias, boolean isCA) {
        boolean result;
        // A CA alias is removed with the "CACERT_" prefix. Any other alias is removed with
        // "USRCERT_" for the certificate and then the user-key prefix for its key.
        if (isCA) {
            result = securityPolicy.removeCertificate(certAlias, "CACERT_");
        } else {
            result = securityPolicy.removeCertificate(certAlias, "USRCERT_");
            // The key removal's result is ignored; the return value reflects only the certificate
            // removal.
            securityPolicy.removeCertificate(certAlias, USER_KEY_PREFIX);
        }
        return result;
    }

    @Override
    public ApplyResult install(String description, byte[] certData, CertificateType certType, String password) {
        // The type is passed to SecurityPolicy as certType.asString(), and the boolean result is
        // mapped to SUCCESS or FAILURE.
        boolean installResult = securityPolicy.installCertificate(certType.asString(), certData, description, password);
        return (installResult ? ApplyResult.SUCCESS : ApplyResult.FAILURE);
    }

    @Override
    public boolean hasKeyPair(String description) {
        boolean result = false;
        List<CertificateInfo> certs = securityPolicy.getInstalledCertificates();
        // A null or empty list means false.
        if (certs != null && !certs.isEmpty()) {
            for (CertificateInfo certInfo : certs) {
                Certificate cert = certInfo.getCertificate();
                // Each installed certificate is cast to X509Certificate and matched by fingerprint
                // against description; the first match ends the search.
                if (CertificateMatcher.matchesFingerprint((X509Certificate) cert, description)) {
                    LOG.warn("A valid CERT with the same alias is already installed!");
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
