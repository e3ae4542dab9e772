/*
 * Records each incoming certificate payload in the pending store, then installs the stored entry
 * through the vendor certificate manager. installCertificate parses metadata and derives an alias
 * from the normalized subject and serial. It extracts key material for PKCS12 data, adds
 * everything to the store, and reads the entry back by issuer and serial before installing it.
 * installFirst installs the first entry the store returns. Listing and removal do no work in this
 * class: it reports no installed certificates and returns false for every removal.
 */
package certificate;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy.feature.ApplyResult;

/**
 * Stores certificates in the pending store and installs them through the vendor certificate manager.
 */
@Singleton
public class CertificateInstallerImpl implements CertificateInstaller3 {

    private static final Logger LOG = LoggerFactory.getLogger(CertificateInstallerImpl.class);
    /**
     * Performs the installation in installFromStore; this class calls nothing else on it.
     */
    private final VendorCertificateManager remover;
    /**
     * Extracts the key pair from PKCS12 bytes with the payload's password.
     */
    private final PkcsKeyExtractor policy;
    protected final PendingCertStore certificateStore;

    @Inject
    public CertificateInstallerImpl(final VendorCertificateManager remover,
                                    final PendingCertStore certificateStore,
                                    final PkcsKeyExtractor policy) {
        this.remover = remover;
        this.certificateStore = certificateStore;
        this.policy = policy;
    }

    /**
     * Extracts the key material of PKCS12 data; other types get an empty bundle.
     */
    private CertificateBundle parseKeyMaterial(byte[] certBytes, CertificateType certificateType, String certPass) {
        // The fallback bundle has all parts null. It is returned for non-PKCS12 types and when
        // extraction fails, so the store then receives null key bytes.
        final CertificateBundle bundle = new CertificateBundle(null, null, null);
        if (CertificateType.PKCS12 == certificateType) {
            try {
                return policy.extractKeyPair(certBytes, certPass);
            } catch (CertificateException2 e) {
                // The failure is logged, not rethrown, and installation goes on without key
                // material.
                LOG.error("Could not extract private or public key from certificate automatically. Ask user for password", e);
            }
        }
        return bundle;
    }

    @Override
    public ApplyResult installCertificate(CertificatePayload request) {
        final byte[] certBytes = request.getCertificateBytes();
        final CertificateType certificateType = request.getCertType();
        final String certPass = request.getPassword();
        final String bkeyfile = request.getInstallType();
        final Optional<CertificateMetadata> metadata = CertificateUtils.parseCertificateInfo(certBytes, certPass);
        if (metadata.isPresent()) {
            // The alias comes from CertificateUtils.makeKey applied to the normalized subject DN
            // and the serial number.
            final String alias = CertificateUtils.makeKey(CertificateUtils.normalizeSubject(metadata.get().getSubjectDn()), metadata.get().getSerialNumber());
            final CertificateBundle response = parseKeyMaterial(certBytes, certificateType, certPass);
            certificateStore.add(metadata.get().getIssuerDn(), metadata.get().getSerialNumber(), certBytes, certificateType, certPass,
                    alias,
                    response.getPublicKeyBytes(),
                    response.getPrivateKeyBytes(), bkeyfile);
            // The entry is read back by issuer DN and serial, so what gets installed is what the
            // store now holds for that pair.
            final Optional<PendingCertStore.PendingCert> st = certificateStore.find(metadata.get().getIssuerDn(), metadata.get().getSerialNumber());
            if (st.isPresent()) {
                return installFromStore(st.get());
            }
        }
        // Reached when no metadata can be parsed from the bytes and password, or when the stored
        // entry is not found.
        return ApplyResult.FAILURE;
    }

    protected ApplyResult installFromStore(final PendingCertStore.PendingCert certificate) {
        // The stored description goes in the last argument, which RemoteCertificateStore.install
        // treats as the PKCS12 password.
        return remover.install(certificate.getAlias(),
                certificate.getCertificate(), certificate.getCertificateType(),
                certificate.getDescription());
    }

    @Override
    public List<CertificateMetadata> getInstalledCertificates() {
        return Collections.emptyList();
    }

    @Override
    public boolean removeCertificate(String certificateSerial, String certificateIssuerDN, boolean isRootCertificate) {
        return false;
    }

    @Override
    public void installFirst() {
        // Only index 0 is installed and its result is discarded; an empty store does nothing.
        final List<PendingCertStore.PendingCert> certificates = certificateStore.loadAll();
        if (!certificates.isEmpty()) {
            installFromStore(certificates.get(0));
        }
    }

}
