/*
 * Reconciles the stored certificate metadata with the native certificate source in both
 * directions. Native certificates that are missing from the target store are added. Target entries
 * that are no longer native are deleted, unless vendor storage still holds a key pair for their
 * alias. Nothing happens while the keystore is not usable or when either list cannot be read.
 */
package certificate;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.keystore.CredentialStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public final class CertificateSyncer {
    private static final Logger LOG = LoggerFactory.getLogger(CertificateSyncer.class);

    private final CertificateSource nativeCertStore;
    private final CertificateRepository2 targetCertStore;
    private final VendorCertificateManager credentialStorage;
    private final CredentialStorage keyStoreLockManager;

    @Inject
    public CertificateSyncer(final CertificateSource nativeCertStore,
                             final CertificateRepository2 targetCertStore,
                             VendorCertificateManager credentialStorage,
                             CredentialStorage keyStoreLockManager) {
        this.nativeCertStore = nativeCertStore;
        this.targetCertStore = targetCertStore;
        this.credentialStorage = credentialStorage;
        this.keyStoreLockManager = keyStoreLockManager;
    }

    /**
     * Both lists are read once up front, so entries added in the first loop are not reconsidered
     * by the second loop.
     */
    public void syncCertificates() {
        if (!keyStoreLockManager.isUsable()) {
            LOG.error("keystore is locked, not syncing.");
            return;
        }

        List<CertificateMetadata> nativeCerts = nativeCertStore.getCertificates2();
        List<CertificateMetadata> targetCerts = targetCertStore.getCertificates();
        if (nativeCerts == null || targetCerts == null) {
            LOG.debug("could not read certs. Skipping sync. Native certs = {}, Target certs = {}", nativeCerts, targetCerts);
        } else {

            for (CertificateMetadata nativeCert : nativeCerts) {
                // Membership uses CertificateMetadata.equals, so what counts as the same
                // certificate depends on that method.
                if (!targetCerts.contains(nativeCert)) {
                    targetCertStore.update(nativeCert);
                    LOG.debug("Adding native cert: {}, sn: {}", nativeCert.getIssuerDn(), nativeCert.getSerialNumber());
                }
            }

            for (CertificateMetadata targetCert : targetCerts) {
                // A key pair keeps an entry alive: for example, a target entry with alias A that
                // is absent natively is kept when hasKeyPair("A") is true, and deleted otherwise.
                if (!nativeCerts.contains(targetCert) && !credentialStorage.hasKeyPair(targetCert.getAlias())) {
                    targetCertStore.delete(targetCert);
                    LOG.debug("Removing cert: {}, sn: {}", targetCert.getIssuerDn(), targetCert.getSerialNumber());
                }
            }
        }
    }
}
