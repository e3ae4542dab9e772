/*
 * Lists the certificates already on the device. It asks the CertInstallerServiceClient for CA
 * aliases in "KeyStore" and for client aliases, then fetches and parses each one's raw data.
 * Entries that fail to fetch or do not parse as X.509 are left out, so the result holds only what
 * could be read, each tagged MANAGED.
 */
package certificate;

import android.os.RemoteException;

import com.google.common.base.Optional;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstalledCertificateProvider implements CertificateSource {
    private static final Logger LOG = LoggerFactory.getLogger(InstalledCertificateProvider.class);
    private final CertInstallerServiceClient certManager;

    @Inject
    public InstalledCertificateProvider(CertInstallerServiceClient certManager) {
        this.certManager = certManager;
    }

    /**
     * Returns absent for null data, a parse failure, or a certificate that is not an
     * X509Certificate; the password goes to the parser for PKCS12 input.
     */
    public static Optional<CertificateMetadata> toCertificateInfo(String alias, byte[] rawData, final String password) {
        if (rawData == null) {
            return Optional.absent();
        }
        Certificate x509Certificate = CertificateUtils.parseCertificateOrPkcs12(rawData, password);
        X509Certificate certificate = null;
        if (x509Certificate != null && x509Certificate instanceof X509Certificate) {
            certificate = (X509Certificate) x509Certificate;
            LOG.info("CERT raw data determined to be X509 type");
        }
        if (certificate == null) {
            return Optional.absent();
        }

        return Optional.of(new CertificateMetadata(alias, certificate, CertificateOrigin.MANAGED));
    }

    @Override
    public List<CertificateMetadata> getCertificates2() {
        LOG.warn("Fetching installed CERTs");
        List<CertificateMetadata> certificates = new ArrayList<>();

        // Starts as an empty list, so a RemoteException on the list call skips the loop rather
        // than leaving a null.
        List<String> caCertList = Collections.emptyList();
        try {
            caCertList = certManager.getCaCertificateList("KeyStore");
        } catch (RemoteException e) {
            LOG.debug("failed to get CA cert list", e);
        }for (String certAlias : caCertList) {
            // Each alias is fetched on its own, with an empty password. A failing call is logged
            // and skipped, and the remaining aliases are still processed.
            try {
                Optional<CertificateMetadata> certificateInfo = toCertificateInfo(certAlias,
                        certManager.getCaCertificateInfo(certAlias, "KeyStore"), "");
                if (certificateInfo.isPresent()) {
                    certificates.add(certificateInfo.orNull());
                }
            } catch (RemoteException e) {
                LOG.debug("failed to get CA cert info", e);
            }
        }
        // Client certificates follow the same pattern; a failed list call gives no client entries
        // but keeps the CA entries already gathered.
        List<String> clientCertList = Collections.emptyList();
        try {
            clientCertList = certManager.getClientCertificateList2();
        } catch (RemoteException e) {
            LOG.debug("failed to get client cert list", e);
        }for (String clientCert : clientCertList) {
            try {
                Optional<CertificateMetadata> certificateInfo = toCertificateInfo(clientCert,
                        certManager.getClientCertificateInfo2(clientCert), "");
                if (certificateInfo.isPresent()) {
                    certificates.add(certificateInfo.orNull());
                }
            } catch (RemoteException e) {
                LOG.debug("failed to get client cert info", e);
            }
        }
        // Read-only view, so callers cannot change the returned list.
        return Collections.unmodifiableList(certificates);
    }

}
