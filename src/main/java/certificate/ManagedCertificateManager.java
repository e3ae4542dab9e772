/*
 * Installs managed certificates through the parent manager and also serves as the repository for
 * pending certificate payloads. An install parses the metadata, settles the alias, and for an
 * alias already installed only syncs the existing certificate and sends device info. Otherwise it
 * detects the real certificate type and hands off to the parent's six-argument install. Pending
 * payloads live in the pending store: they are added there, read back as payloads, and cleared.
 * The parent's hook for clearing pending certificates also lands on that store.
 */
package certificate;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Singleton;

import ds.message.BusMessageFactory;
import app.keystore.CredentialStorage;
import app.messagebus.MessageBus;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import policy.feature.ApplyResult;
import strings.StringRetriever;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ManagedCertificateManager extends AbstractCertificateManager implements CertificateRepository4 {
    private static final Logger LOG = LoggerFactory.getLogger(ManagedCertificateManager.class);

    private final PendingCertStore pendingCertStore;
    private final CertificateRequestFactory parametersProvider;

    public static final Companion companion = new Companion();

    @Inject
    public ManagedCertificateManager(CredentialStorage keyStoreLockManager,
                                     VendorCertificateManager credentialStorageManager,
                                     CertificateRepository2 certificateMetadataStorage,
                                     CertificateStore2 dataStorage,
                                     PendingCertStore pendingCertificateStore,
                                     MessageBus messageBus,
                                     final ExecutorService executorService,
                                     final CertificateRequestFactory certificateParametersProvider,
                                     final StringRetriever stringRetriever,
                                     final BusMessageFactory dsMessageMaker,
                                     final FeatureReportService featureReportService) {
        super(keyStoreLockManager, credentialStorageManager, certificateMetadataStorage, dataStorage, pendingCertificateStore, executorService, messageBus, certificateParametersProvider, stringRetriever, dsMessageMaker, featureReportService);
        pendingCertStore = pendingCertificateStore;
        parametersProvider = certificateParametersProvider;
    }

    @Override
    protected void clearPendingCertificates() {
        // The parent's clear hook empties the whole pending store.
        clear();
    }

    @Override
    public ApplyResult installCertificate(CertificatePayload certificateParameters) {
        String password;
        LOG.debug("Call");

        byte[] certBytes = certificateParameters.getCertificateBytes();
        password = certificateParameters.getPassword();
        Optional<CertificateMetadata> optional = CertificateUtils.parseCertificateInfo(certBytes, password);
        // Bytes that cannot be parsed with the given password fail before any alias lookup or
        // storage access.
        if (!optional.isPresent()) {
            return ApplyResult.FAILURE;
        }
        CertificateMetadata certMetadata = optional.get();
        String alias = certificateParameters.getAlias();
        // A requested alias overrides the one read from the certificate
        if (alias != null && alias.length() != 0) {
            certMetadata.setAlias(alias);
        } else {
            // A null or empty requested alias keeps the alias read from the certificate, e.g. ""
            // becomes the parsed alias.
            alias = certMetadata.getAlias();
        }
        // An already-installed alias counts as success without reinstalling; the stored copy is
        // synced with these bytes and the device info is sent again.
        if (isInstalled(alias)) {
            LOG.debug("Certificate already installed");
            syncExistingCertificate(certBytes, password, certMetadata);
            sendDeviceInfo();
            return ApplyResult.SUCCESS;
        }
        // The type detected from the bytes wins over the requested one; a mismatch is only logged
        // as a warning.
        CertificateType certTypeDetected = CertificateUtils.detectCertificateType(certBytes, password);
        if (certTypeDetected != certificateParameters.getCertType()) {
            LOG.warn("Corrected Certificate type to {}", certTypeDetected);
        }
        try {
            // Any exception, including the NullPointerException thrown when the parent returns
            // null, is logged with the alias and turned into FAILURE.
            ApplyResult result = installCertificate(certificateParameters.getCertificatePath(), certBytes, certTypeDetected, password, certMetadata, alias);
            Objects.requireNonNull(result);
            return result;
        } catch (Exception e) {
            LOG.error("Failed to install cert: {}", alias, e);
            return ApplyResult.FAILURE;
        }
    }

    @Override
    public List<CertificatePayload> getCertificates() {
        // Each pending entry becomes one payload, in the order loadAll yields them; an empty store
        // gives an empty list.
        Iterable<PendingCertStore.PendingCert> pendingCertificates = pendingCertStore.loadAll();
        List<CertificatePayload> payloads = new ArrayList<>();
        for (PendingCertStore.PendingCert it : pendingCertificates) {
            payloads.add(parametersProvider.createRequestFromPayload(it));
        }
        return payloads;
    }

    @Override
    public void addCertificate(CertificatePayload certificatePayload, CertificateMetadata certificateMetadata) {
        byte[] certificateBytes = certificatePayload.getCertificateBytes();
        CertificateType certType = certificatePayload.getCertType();
        String password = certificatePayload.getPassword();
        // The issuer DN is normalized before storage, while the serial number is stored as it
        // comes.
        String issuerDn = CertificateUtils.normalizeSubject(certificateMetadata.getIssuerDn());
        String serialNumber = certificateMetadata.getSerialNumber();
        // No key bytes are stored for these entries, and each one is marked "silent".
        addToPendingStorage(certificateBytes, certType, password, issuerDn, serialNumber, certificateMetadata.getAlias(), null, null, "silent");
    }

    @Override
    protected void installAsync() {

    }

    @Override
    public void installFirst() {

    }

    @Override
    public void clear() {
        pendingCertStore.clear();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
