/*
 * Defers certificate installs until credential storage can be used. The public installCertificate
 * never installs directly. It parses the certificate, corrects its type and alias, and answers
 * SUCCESS if that alias is already installed for the usage. Otherwise it queues the data in the
 * pending store, asks for storage to be unlocked, raises one INSTALL_CERTIFICATE pending action
 * and answers UNDEFINED. installFirst later drains the pending store once storage is usable. It
 * installs each entry, records it in the repository and attribute store, and reports its status.
 */
package certificate;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import app.keystore.CredentialStorage;
import app.keystore.KeyStoreState;
import app.messagebus.MessageBus;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.pending.PendingAction;
import strings.StringRetriever;
import toast.ToastManager;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import comm.messages.LogEventType;
import policy.feature.ApplyResult;
import policy.feature.FeatureType;
import resids.StringIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingCertificateInstaller extends AbstractCertificateManager implements UsageCertificateInstaller {

    /**
     * Passed as the path argument when removeCertificate re-submits a stored certificate.
     */
    public static final String REIMPORT_CERT_ALIAS = "SONY_REIMPORT_CERT";

    private static final Logger LOGGER = LoggerFactory.getLogger(PendingCertificateInstaller.class);

    private final ToastManager deviceSettings;
    private final CredentialStorage credentialStorage;
    private final CertificateInstaller5 certificateManager;
    private final CertificateRepository2 certificateRepository;
    private final CertificateStore2 certificateAttributes;
    private final PendingCertStore pendingCertificates;
    private final PendingActionManager issueLog;
    private final Context context;
    private final FeatureReportService reporter;

    /**
     * Collaborators the superclass also needs are passed to it and kept here too, so both layers
     * use the same instances.
     */
    @Inject
    public PendingCertificateInstaller(ToastManager deviceSettings, PendingActionManager issueLog,
                                       CredentialStorage credentialStorage, CertificateInstaller5 certificateManager,
                                       CertificateRepository2 certificateRepository,
                                       CertificateStore2 certificateAttributes,
                                       PendingCertStore pendingCertificates,
                                       ExecutorService executorService,
                                       MessageBus messageBus,
                                       Context context,
                                       CertificateRequestFactory certificateParametersProvider,
                                       StringRetriever stringRetriever,
                                       BusMessageFactory busMessageFactory,
                                       FeatureReportService reporter) {
        super(credentialStorage, certificateManager, certificateRepository, certificateAttributes,
                pendingCertificates, executorService, messageBus, certificateParametersProvider, stringRetriever,
                busMessageFactory, reporter);
        this.deviceSettings = deviceSettings;
        this.credentialStorage = credentialStorage;
        this.certificateManager = certificateManager;
        this.certificateRepository = certificateRepository;
        this.certificateAttributes = certificateAttributes;
        this.pendingCertificates = pendingCertificates;
        this.issueLog = issueLog;
        this.context = context;
        this.reporter = reporter;
    }

    /**
     * Parses the content as a plain certificate or as PKCS#12 with the password. For an X.509 CA
     * certificate, the alias becomes the normalized subject DN and is written back into metadata,
     * so the later repository update stores it. Any other certificate keeps the alias already in
     * metadata.
     */
    private static String resolveAlias(final CertificateMetadata metadata,
                                       final byte[] content,
                                       final String password) {
        String alias = metadata.getAlias();
        final Certificate certificate = CertificateUtils.parseCertificateOrPkcs12(content, password);
        if (certificate instanceof X509Certificate && CertificateUtils.isCertificateAuthority((X509Certificate) certificate)) {
            alias = CertificateUtils.normalizeSubject(metadata.getSubjectDn());
            metadata.setAlias(alias);
            LOGGER.debug("setting alias to: {}", alias);
        }
        return alias;
    }

    /**
     * Adds the INSTALL_CERTIFICATE action only when none is open and returns true only then. A
     * batch of queued certificates therefore raises one action and one pending report, for the
     * first certificate.
     */
    private boolean raiseInstallIssue() {
        final List<PendingAction> installIssues = issueLog.getActionsByType2(PendingActionType.INSTALL_CERTIFICATE);
        if (installIssues.isEmpty()) {
            issueLog.addPendingAction(new PendingAction(PendingActionType.INSTALL_CERTIFICATE,
                    context.getString(StringIds.CERT_MESSAGE_NEEDLOCK),
                    context.getString(StringIds.NEEDLOCK_TITLE)));
            return true;
        }
        return false;
    }

    /**
     * The container id combines the normalized issuer and the serial number, so the pending report
     * and the later SUCCESS or FAILURE report for one certificate share a key.
     */
    private static FeatureReport buildStatusReport(final String issuer, final String serialNumber, final ApplyResult status) {
        final String key = CertificateUtils.makeKey(CertificateUtils.normalizeSubject(issuer), serialNumber);
        return FeatureReport.newBuilder(FeatureType.CERTIFICATE)
                .withContainerId(key)
                .withStatus(status)
                .build();
    }

    /**
     * Looks up by normalized issuer, serial number and usage, so the same certificate pending for
     * a different usage does not count.
     */
    private boolean isPendingInstall(final CertificateMetadata metadata, final CertificateUsage usage) {
        final String issuer = CertificateUtils.normalizeSubject(metadata.getIssuerDn());
        return pendingCertificates.findByUsage(issuer, metadata.getSerialNumber(), usage).isPresent();
    }

    /**
     * Sends the failure as a device-error log event over the message bus and also shows it on the
     * device through the ToastManager.
     */
    private void reportCorruptedCertificate(final String alias) {
        LOGGER.error("failed to install cert, data was corrupted ({})", alias);
        final String errMsg = context.getString(StringIds.CERT_DATA_CORRUPTED, alias);
        getMessageBus().sendMessage(DsMessage.create(errMsg, LogEventType.DEVICE_ERROR, LogLevel.ERROR));
        deviceSettings.show(errMsg);
    }

    /**
     * Asks for an unlock only when the state is not USABLE. The certificate stays queued either
     * way and is installed only by installFirst.
     */
    private void ensureCredentialStorageUnlocked() {
        if (credentialStorage.getState() != KeyStoreState.USABLE) {
            LOGGER.warn("Requesting credential storage to be unlocked!");
            credentialStorage.unlock(false);
        }
    }

    /**
     * If the superclass removal fails, retries through the manager with the normalized subject DN,
     * which is the alias resolveAlias gives CA certificates. The repository entry is deleted only
     * when that retry succeeds.
     */
    @Override
    protected boolean removeCertificate(final String alias, final CertificateMetadata metadata) {
        boolean result = super.removeCertificate(alias, metadata);
        if (!result) {
            //If the previous delete operation failed, we try deleting a certificate using the extracted Common Name
            final String commonName = CertificateUtils.normalizeSubject(metadata.getSubjectDn());
            LOGGER.info("attempting to delete cert with Common Name: {}", commonName);
            result = certificateManager.remove(commonName, true);
            if (result) {
                LOGGER.info("Certificate deleted [{}] from storage", alias);
                certificateRepository.delete(metadata);
            }
        }
        return result;
    }

    @Override
    protected void installAsync() {
    }

    /**
     * Clears only the two kinds of pending actions; queued certificates in the pending store stay
     * in place.
     */
    @Override
    protected void clearPendingCertificates() {
        issueLog.deletePendingActionsOfType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);
        issueLog.deletePendingActionsOfType(PendingActionType.INSTALL_CERTIFICATE);
    }

    /**
     * Duplicates are detected by issuer and serial number alone, so an entry already stored keeps
     * its original usage and data. The unlock request and the pending-action check run even for a
     * duplicate. UNDEFINED is reported only when raiseInstallIssue created a new action.
     */
    protected void queuePendingCertificate(final byte[] content, final CertificateType certificateType, final String password,
                                         final String issuer, final String serialNumber, final String certificatePath,
                                         final byte[] encodedSignature, final byte[] encodedVerificationKey, final String description,
                                         CertificateUsage usage) {

        if (pendingCertificates.find(issuer, serialNumber).isPresent()) {
            LOGGER.info("Certificate '{}-{}' is already in pending storage", issuer, serialNumber);
        } else {
            LOGGER.info("Storing cert '{}-{}' for later installation", issuer, serialNumber);
            pendingCertificates.addWithUsage(issuer, serialNumber, content, certificateType,
                    password, certificatePath, encodedSignature, encodedVerificationKey, description, usage);
        }

        ensureCredentialStorageUnlocked();

        if (raiseInstallIssue()) {
            FeatureReport report = buildStatusReport(issuer, serialNumber, ApplyResult.UNDEFINED);
            reporter.reportPending(report);
        }
    }

    /**
     * Installs through the manager with the given usage. Only on success are the metadata updated,
     * the content and password stored for removeCertificate to read back, and
     * onCertificateInstalled called; a failure records nothing.
     */
    protected boolean installCertificate(final byte[] content, final CertificateType certificateType, final String password,
                                         final CertificateMetadata metadata, final String alias, final CertificateUsage usage) {
        if (certificateManager.install(alias, content, certificateType, password, usage)) {
            certificateRepository.update(metadata);
            certificateAttributes.storeCertificateData(metadata, content, password);
            onCertificateInstalled();
            return true;
        }
        return false;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Always uses USAGE_VPN_AND_APPS, and the payload's install type goes in the description slot.
     */
    @Override
    public ApplyResult installCertificate(final CertificatePayload payload) {
        return installCertificate(payload.getCertificatePath(),
                payload.getCertificateBytes(),
                payload.getCertType(),
                payload.getPassword(),
                payload.getInstallType(),
                CertificateUsage.USAGE_VPN_AND_APPS);
    }

    /**
     * Callers pass the resolved alias here rather than an issuer, and the manager answers for that
     * alias and usage.
     */
    @Override
    public boolean isInstalled(final String issuer, final CertificateUsage usage) {
        return certificateManager.containsAlias(issuer, usage);
    }

    /**
     * Does nothing while storage is unusable. Each pending entry is parsed, has its alias resolved
     * and is installed. A success removes the entry matching its issuer, serial and usage. Every
     * parsed entry gets an immediate SUCCESS or FAILURE report. An entry that fails to parse, or
     * fails to install, stays in the store and is tried again on the next call.
     */
    @Override
    public void installFirst() {
        if (!credentialStorage.isUsable()) {
            LOGGER.warn("Cannot install pending certs, status={}", credentialStorage.getState());
            return;
        }

        for (final PendingCertStore.PendingCert cert : pendingCertificates.loadAll()) {
            Optional<CertificateMetadata> metadata = CertificateUtils.parseCertificateInfo(cert.getCertificate(), cert.getDescription());
            if (metadata.isPresent()) {
                final String alias = resolveAlias(metadata.get(), cert.getCertificate(), cert.getDescription());
                boolean installed = installCertificate(cert.getCertificate(), cert.getCertificateType(),
                        cert.getDescription(), metadata.get(), alias, cert.getUsage());
                if (installed) {
                    pendingCertificates.removeMatching(cert.getIssuerDn(), cert.getSerialNumber(),
                            OptionalCertUsage.of(cert.getUsage()));
                } else {
                    LOGGER.error("failed to install cert - {}", cert.getAlias());
                }
                // report any certs that were pending in non-usable state and install status
                FeatureReport report = buildStatusReport(cert.getIssuerDn(),
                        cert.getSerialNumber(),
                        installed ? ApplyResult.SUCCESS : ApplyResult.FAILURE);
                reporter.reportStatusNow(report, true);
            } else {
                reportCorruptedCertificate(cert.getAlias());
            }
        }

        // Reloads the store after the loop. The INSTALL_CERTIFICATE action is cleared only once no
        // entry is left, so any failed or corrupted entry keeps it open.
        if (pendingCertificates.loadAll().isEmpty()) {
            issueLog.deletePendingActionsOfType(PendingActionType.INSTALL_CERTIFICATE);
        }
    }

    /**
     * Superclass path into the pending store; entries added this way get USAGE_VPN_AND_APPS.
     */
    @Override
    protected void addToPendingStorage(final byte[] content, final CertificateType certificateType, final String password,
                                       final String issuer, final String serialNumber, final String certificatePath,
                                       final byte[] encodedSignature, final byte[] encodedVerificationKey, final String description) {
        queuePendingCertificate(content, certificateType, password, issuer, serialNumber, certificatePath, encodedSignature,
                encodedVerificationKey, description, CertificateUsage.USAGE_VPN_AND_APPS);
    }

    /**
     * Returns FAILURE when metadata cannot be parsed. Returns SUCCESS when the resolved alias is
     * already installed for this usage. Returns UNDEFINED when the certificate is queued now or
     * was already pending. The detected type replaces the passed one, so a null or wrong type,
     * such as CERT for PKCS#12 content, is corrected before queuing. path only reaches
     * checkMetadataPresent; the resolved alias is stored as the certificate path.
     */
    @Override
    public ApplyResult installCertificate(String path, byte[] content, CertificateType certificateType,
                                          String password, String description, CertificateUsage certificateUsage) {
        final Optional<CertificateMetadata> optionalMetadata = CertificateUtils.parseCertificateInfo(content, password);
        if (!checkMetadataPresent(path, optionalMetadata)) {
            LOGGER.warn("Metadata is not present");
            return ApplyResult.FAILURE;
        }

        final CertificateType type = CertificateUtils.detectCertificateType(content, password);
        if (type != certificateType) {
            certificateType = type;
            LOGGER.warn("corrected certificate type to {}", certificateType);
        }

        final CertificateMetadata metadata = optionalMetadata.get();
        final String alias = resolveAlias(metadata, content, password);
        // Already installed: syncExistingCertificate receives this content and password, and no
        // new entry is queued.
        if (isInstalled(alias, certificateUsage)) {
            LOGGER.warn("Cert already installed");
            syncExistingCertificate(content, password, metadata);
            return ApplyResult.SUCCESS;
        }

        if (isPendingInstall(metadata, certificateUsage)) {
            LOGGER.info("cert is already pending install");
        } else {
            LOGGER.debug("adding cert to pending list");
            // Normalized here so the queued entry matches the issuer that isPendingInstall and
            // buildStatusReport normalize the same way.
            final String issuer = CertificateUtils.normalizeSubject(metadata.getIssuerDn());
            queuePendingCertificate(content, certificateType, password, issuer, metadata.getSerialNumber(),
                    alias, null, null, description, certificateUsage);
        }
        return ApplyResult.UNDEFINED;
    }

    /**
     * Uninstalls nothing. It finds the metadata by path and alias, reads back the stored content
     * and password, and runs them through installCertificate with USAGE_EMAIL and a null type that
     * type detection fills in. The usage argument is not read. Returns FAILURE for unknown
     * metadata, otherwise that install call's result.
     */
    @Override
    public ApplyResult removeCertificate(String path, String alias, CertificateUsage usage) {
        CertificateMetadata metadata = certificateRepository.getCertificateByAliasAndType(path, alias);
        if (metadata == null) {
            return ApplyResult.FAILURE;
        }
        byte[] content = certificateAttributes.getContent(metadata);
        String password = certificateAttributes.getPassword(metadata);
        return installCertificate(REIMPORT_CERT_ALIAS,
                content,
                null,
                password,
                "",
                CertificateUsage.USAGE_EMAIL);
    }
}
