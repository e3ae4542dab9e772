/*
 * Installs and removes certificates in the system credential storage, building on
 * AbstractCertificateManager. installCertificate parses the payload and treats an existing key
 * pair as success after a sync. It corrects the type from the data, sends non-silent PKCS12 with a
 * private key to a user-driven pending install, and queues the certificate when the keystore is
 * not usable; otherwise it installs through doInstall. Queued certificates sit in
 * PendingCertStore; installAsync later runs installFirst on the executor to retry them.
 * removeCertificate falls back to reinstalling from stored data and then removing.
 */
package certificate;

import android.content.Context;

import com.google.common.base.Optional;

import java.nio.ByteBuffer;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.keystore.CredentialStorage;
import app.keystore.KeyStoreState;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.resources.CertificateStrings;
import strings.StringRetriever;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import policy.feature.ApplyResult;
import policy.feature.FeatureType;

@Singleton
@Subscriber
public class CertificateInstallerService extends AbstractCertificateManager {
    /**
     * Used as the store flag when removing and as the literal true that removeCertificate returns.
     */
    private static final boolean ENABLED = true;
    private static final Logger LOG = LoggerFactory.getLogger(CertificateInstallerService.class);
    private final DeviceAdministrationManager adminManager;
    private final PendingActionManager statusManager;
    private final PendingCertStore certificateQueue;
    private final CertificateSyncer syncer;
    private final CertificateStore2 credentialStore;
    private final CertificateRepository2 metadataStorage;
    private final MessageBus messageSender;
    private final Context context;
    private final ExecutorService executor;
    private final CertificateValidator vpnKeystore;
    private final CertificateRequestFactory payloadFactory;
    private final FeatureReportService eventReporter;

    @Inject
    public CertificateInstallerService(
            VendorCertificateManager os,
            CredentialStorage credentialStorage,
            CertificateValidator vpnKeystore,
            DeviceAdministrationManager adminManager,
            CertificateRepository2 metadataStorage,
            CertificateStore2 credentialStore,
            CertificateSyncer syncer,
            PendingCertStore certificateQueue,
            PendingActionManager manager,
            ExecutorService executor,
            MessageBus sender,
            Context context,
            CertificateRequestFactory payloadFactory,
            StringRetriever stringRetriever,
            BusMessageFactory busMessageFactory,
            FeatureReportService reporter) {
        super(credentialStorage, os, metadataStorage, credentialStore, certificateQueue, executor, sender, payloadFactory, stringRetriever, busMessageFactory, reporter);
        this.adminManager = adminManager;
        this.metadataStorage = metadataStorage;
        this.credentialStore = credentialStore;
        this.certificateQueue = certificateQueue;
        this.statusManager = manager;
        this.executor = executor;
        this.syncer = syncer;
        this.messageSender = sender;
        this.context = context;
        this.payloadFactory = payloadFactory;
        this.eventReporter = reporter;
        this.vpnKeystore = vpnKeystore;
    }

    /**
     * Installs the certificate again from its stored data and then removes it.
     */
    private boolean deleteCertificateForcefully(CertificateMetadata metadata, String issuerDn, String serialNumber) {
        // The certificate is reinstalled from stored bytes and password so it can then be removed;
        // a missing file or password counts as nothing left to delete and returns true.
        LOG.warn("delete certificate in dirty way ...");
        byte[] fileData = credentialStore.getContent(metadata);
        if (fileData == null) {
            LOG.warn("data is null. nothing to delete");
            return true;
        }
        String password = credentialStore.getPassword(metadata);
        if (password == null) {
            LOG.warn("password is null. nothing to delete");
            return true;
        }
        CertificateType certType = CertificateUtils.detectCertificateType(fileData, password);
        // The metadata object is updated in place, so the caller's copy also carries the sanitized
        // alias.
        String alias = Pkcs12Contents.toSafeAlias(metadata.getAlias());
        metadata.setAlias(alias);
        // install it for being able to delete
        super.doInstall(fileData, certType, password, metadata, alias);
        // super.removeCertificate avoids re-entering this class's removeCertificate and its
        // forced-delete fallback.
        return super.removeCertificate(issuerDn, serialNumber, ENABLED);
    }

    private ApplyResult installFromUi(byte[] fileData, String password, CertificateMetadata metadata, String keyChainAlias, CertificateType certType, Pkcs12Contents pkcs12) {

        // The issuer is normalized the same way as in the locked-keystore path of
        // installCertificate, so pending entries use one issuer form.
        String issuerDn = CertificateUtils.normalizeSubject(metadata.getIssuerDn());
        String serialNumber = metadata.getSerialNumber();
        //install CA certs from p12
        installCaCertificates(pkcs12.getCertificateChain4(), keyChainAlias);

        //now queue the original p12 for installation
        installAndRecord(fileData, certType, password, issuerDn, serialNumber, keyChainAlias, pkcs12.getPublicKeyBytes(), pkcs12.getPrivateKeyBytes(), "ui");

        // The outcome depends on the user finishing the install, so UNDEFINED is returned;
        // installFirst and AbstractCertificateProcessor.install skip reporting UNDEFINED.
        return ApplyResult.UNDEFINED;
    }

    /**
     * Unlike AbstractCertificateProcessor's reports, this one carries no payload id, only the
     * fingerprint param and the status.
     */
    private static FeatureReport buildReport(CertificatePayload payload, ApplyResult result) {
        String fingerprint = AbstractCertificateProcessor.getCertificateFingerprint(payload.getCertificateBytes(), payload.getPassword());
        return FeatureReport.newBuilder(FeatureType.CERTIFICATE).withParam(fingerprint).withStatus(result).build();
    }

    @Override
    protected void onInstallComplete() {
        syncer.syncCertificates();
    }

    @Override
    protected void clearPendingCertificates() {
        statusManager.deletePendingActionsOfType(PendingActionType.INSTALL_CERTIFICATE);
    }

    /**
     * Each call queues the certificate, but a pending INSTALL_CERTIFICATE action is added only
     * when none exists; three queued certificates therefore share one pending action.
     */
    protected void installAndRecord(byte[] fileData, CertificateType certType, String password, String issuerDn, String serialNumber, String keyChainAlias, byte[] pub, byte[] pv, String installOrigin) {
        addToPendingStorage(fileData, certType, password, issuerDn, serialNumber, keyChainAlias, pub, pv, installOrigin);
        if (statusManager.getActionsByType2(PendingActionType.INSTALL_CERTIFICATE).isEmpty()) {
            statusManager.addPendingAction(new PendingAction(PendingActionType.INSTALL_CERTIFICATE,
                    this.context.getString(CertificateStrings.pendingInstallTitle),
                    this.context.getString(CertificateStrings.pendingInstallDescription)));
        }
    }

    /**
     * Each element must be an X509Certificate, because the cast throws otherwise. Only
     * certificate-authority entries are installed, as CERT type with an empty password. An
     * encoding failure is logged and the loop goes on with the next certificate.
     */
    public void installCaCertificates(Certificate[] certs, String keyChainAlias) {
        for (Certificate cert : certs) {
            X509Certificate x509Certificate = (X509Certificate) cert;
            if (CertificateUtils.isCertificateAuthority(x509Certificate)) {
                try {
                    credentialStorage.install(keyChainAlias, x509Certificate.getEncoded(), CertificateType.CERT, "");
                } catch (CertificateEncodingException e) {
                    LOG.error("error :", e);
                }
            }
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onAdminEnabled(Message2 message) {
        // The subscription fires on post_startup; the sync runs only when the message is addressed
        // to admin onEnabled and the device admin is active.
        if (message.isDestination("net.quaritor.mobicontrol.admin.onEnabled")) {
            if (adminManager.isAdminActive()) {
                onInstallComplete();
            }
        }
    }

    /**
     * Examples: ("Silent", PKCS12) gives false because of the case-insensitive match; (null,
     * PKCS12) gives true; ("ui", CERT) gives false.
     */
    boolean isInstallable(String installType, CertificateType certType) {
        return !"silent".equalsIgnoreCase(installType) && certType == CertificateType.PKCS12;
    }

    /**
     * installs certificate to 'system' credential storage
     *
     * @param payload - certificate payload
     * @return result of the installation
     */
    @Override
    public ApplyResult installCertificate(final CertificatePayload payload) {
        String status;
        ApplyResult result;
        String fileName = payload.getCertificatePath();
        byte[] fileData = payload.getCertificateBytes();
        String password = payload.getPassword();
        Optional<CertificateMetadata> optionalCertificateMetadata = CertificateUtils.parseCertificateInfo(fileData, password);
        if (!optionalCertificateMetadata.isPresent()) {
            LOG.error("Cannot convert data into cert object fileName[{}]", fileName);
            result = ApplyResult.FAILURE;
            // A user-visible error with the file name is sent to the server as a DEVICE_ERROR, in
            // addition to the log entry.
            status = context.getString(CertificateStrings.installErrorFormat,
                    context.getString(CertificateStrings.invalidCertificateData) + " {" + fileName + '}');
            messageSender.sendMessage(DsMessage.create(status, LogEventType.DEVICE_ERROR, LogLevel.ERROR));
        } else {
            CertificateMetadata metadata = optionalCertificateMetadata.get();
            String keyChainAlias = metadata.getAlias();
            // An existing key pair under the alias ends the call with SUCCESS, after a sync.
            if (credentialStorage.hasKeyPair(keyChainAlias)) {
                LOG.warn("Certificate already installed, performing CERT sync ..");
                onInstallComplete();
                return ApplyResult.SUCCESS;
            }

            //prefer the certificate type detected from the data over the one in the payload
            CertificateType certType = payload.getCertType();
            CertificateType type = CertificateUtils.detectCertificateType(fileData, password);
            if (type != certType) {
                LOG.warn("Corrected Certificate type to {}", type);
                certType = type;
            }

            // Computed before the UI branch, but only the silent or non-PKCS12 path below acts on
            // it.
            KeyStoreState keyStoreState = getKeyStoreLockManager().getState();

            //Certificate is usable if not locked
            boolean locked = false;
            if (keyStoreState != KeyStoreState.USABLE) {
                LOG.warn("Certificate storage is unusable. State[{}]", keyStoreState);
                locked = true;
            }

            String installType = payload.getInstallType();
            if (isInstallable(installType, certType)) {
                try {
                    Pkcs12Contents pkcs12 = new Pkcs12Contents(ByteBuffer.wrap(fileData), password);
                    // The UI path queues the p12 and returns UNDEFINED only when a private key is
                    // present.
                    if (pkcs12.hasPrivateKey()) {
                        return installFromUi(fileData, password, metadata, keyChainAlias, certType, pkcs12);
                    }
                } catch (CertificateException e) {
                    // A PKCS12 that cannot be read fails the install without queuing anything.
                    LOG.error("Exception", e);
                    return ApplyResult.FAILURE;
                }
                return ApplyResult.SUCCESS;
            }

            if (locked) {
                //storage is not usable yet, keep the certificate pending
                addToPendingStorage(fileData, certType, password, CertificateUtils.normalizeSubject(metadata.getIssuerDn()), metadata.getSerialNumber(), keyChainAlias, null, null, installType);
                result = ApplyResult.UNDEFINED;

                FeatureReport report = buildReport(payload, result);
                // The pending state is reported through reportPending, so the server sees
                // UNDEFINED as pending rather than as a final status.
                eventReporter.reportPending(report);
            } else {
                //install silently or on installer UI
                result = doInstall(fileData, certType, password, metadata, keyChainAlias);
            }
        }
        return result;
    }

    /**
     * removes certificate from system storage
     * @return true in case of successful removal
     */
    @Override
    public boolean removeCertificate(String issuerDn, String serialNumber, boolean store) {
        // The fallback runs only when the normal removal fails and stored metadata exists for this
        // issuer and serial number.
        if (!super.removeCertificate(issuerDn, serialNumber, store)) {
            // Be fail-safe here - simulate certificate installation and then try to remove certificate.
            CertificateMetadata metadata = metadataStorage.getCertificateByAliasAndType(issuerDn, serialNumber);
            // Metadata is deleted and true returned only when store is true; with store false,
            // even a successful forced deletion returns false.
            if (metadata != null && deleteCertificateForcefully(metadata, issuerDn, serialNumber) && store) {
                metadataStorage.delete(metadata);
                return ENABLED;
            } else {
                return false;
            }
        }
        return ENABLED;
    }

    /**
     * install any certificates that are waiting for installation
     */
    @Override
    public void installFirst() {
        // Entries that are visible and have a chain are held back, and only the last such entry
        // reaches handleDeferredCertificate; earlier ones stay queued untouched.
        List<PendingCertStore.PendingCert> pendingCerts = certificateQueue.loadAll();
        PendingCertStore.PendingCert secondPriority = null;

        for (PendingCertStore.PendingCert pendingCert : pendingCerts) {
            boolean isAlreadyInstalled = pendingCert.isVisible() && pendingCert.hasChain();
            if (isAlreadyInstalled) {
                secondPriority = pendingCert;
            } else {
                // The entry is removed before reinstalling, so a still-locked keystore re-queues
                // it through installCertificate instead of keeping the old entry.
                certificateQueue.removeWithUsage(pendingCert.getIssuerDn(), pendingCert.getSerialNumber());
                CertificatePayload payload = payloadFactory.createRequest(
                        pendingCert.getAlias(),
                        pendingCert.getCertificate(),
                        pendingCert.getCertificateType(),
                        pendingCert.getDescription(),
                        pendingCert.getMode()
                );
                ApplyResult result = installCertificate(payload);
                // UNDEFINED results are queued again or waiting on the user, so only final results
                // are reported, and reported immediately.
                if (result != ApplyResult.UNDEFINED) {
                    FeatureReport report = buildReport(payload, result);
                    eventReporter.reportStatusNow(report, ENABLED);
                }
            }
        }

        if (secondPriority != null) {
            handleDeferredCertificate(secondPriority);
        }
    }

    @Override
    protected ApplyResult doInstall(byte[] data, CertificateType certType, String password, CertificateMetadata metadata, String alias) {

        // For PKCS12 data that the validator rejects, the password is checked against the
        // AnyConnect VPN keystore; the outcome is only logged, and installation always continues
        // through super.doInstall.
        if (certType == CertificateType.PKCS12 && !vpnKeystore.isValidCertificate(metadata)) {
            if (vpnKeystore.isMatchingPassword(data, password)) {
                LOG.debug("Installed CERT with alias {{}} into the AnyConnect VPN keystore", alias);
            } else {
                LOG.debug("Failed to install {} with alias {{}} into the AnyConnect VPN keystore", certType, alias);
            }
        }
        return super.doInstall(data, certType, password, metadata, alias);
    }

    @Override
    protected void installAsync() {
        // Runs off the caller's thread. The credential-storage unlock pending action is cleared
        // first, because the queued installs are now retried.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                statusManager.deletePendingActionsOfType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);
                installFirst();
            }
        });
    }

    private void handleDeferredCertificate(PendingCertStore.PendingCert pendingCert) {
        KeyStoreState keyStoreState = getKeyStoreLockManager().getState();
        // While the keystore is unusable the entry is only logged and stays queued for a later
        // installFirst.
        if (keyStoreState != KeyStoreState.USABLE) {
            LOG.warn("Certificate storage is unusable. State[{}]", keyStoreState);
        } else {
            String alias = pendingCert.getAlias();
            if (getCredentialStorage().hasKeyPair(alias)) {
                LOG.warn("Certificate already installed, performing CERT sync ..");
                onInstallComplete();
            } else {
                // Hands the alias to the system install activity so the user completes the
                // install.
                Pkcs12Contents.startInstallActivity(context, pendingCert.getAlias());
            }
        }
    }
}
