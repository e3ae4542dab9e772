/*
 * Installs certificates into the device credential storage, records their metadata and bytes, and
 * holds back certificates that cannot be installed yet in a pending queue. A call to
 * installCertificate parses the metadata, settles the alias, and checks the keystore state for
 * PKCS12 payloads. If a key pair already exists it only syncs the records; otherwise it installs
 * with the detected type. A failed install is queued and reported as UNDEFINED. installFirst
 * drains the queue when the keystore is USABLE and otherwise requests an unlock. Bus messages
 * trigger that drain on the executor. Subclasses supply clearPendingCertificates and may override
 * the protected hooks.
 */
package certificate;

import com.google.common.base.Optional;

import java.util.List;
import java.util.concurrent.ExecutorService;

import app.control.MessageType;
import app.keystore.CredentialStorage;
import app.keystore.KeyStoreState;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import strings.StringKey;
import strings.StringRetriever;
import app.util2.StringUtils;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import policy.feature.ApplyResult;
import policy.feature.FeatureType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public abstract class AbstractCertificateManager implements CertificateInstaller3 {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractCertificateManager.class);

    /**
     * Source of the keystore state. It is also used to request an unlock and to cancel a pending
     * one, and every install path checks it first.
     */
    private final CredentialStorage keyStoreLockManager;

    /**
     * Installs, removes and looks up key pairs by alias. Subclasses reach it directly or through
     * getCredentialStorage.
     */
    protected final VendorCertificateManager credentialStorage;

    /**
     * Holds the metadata records that getInstalledCertificates returns. saveCertificate and
     * removeCertificate look records up by issuer DN and serial number.
     */
    private final CertificateRepository2 certificateMetadataStorage;

    /**
     * Receives the raw certificate bytes together with their password after each install or sync.
     */
    private final CertificateStore2 dataStorage;

    /**
     * Queue of certificates waiting for a usable keystore, keyed by issuer DN and serial number.
     */
    private final PendingCertStore pendingCertificateStore;

    /**
     * Runs the background drain that installAsync submits.
     */
    private final ExecutorService executorService;

    private final MessageBus messageBus;

    /**
     * Turns a stored pending entry back into a CertificatePayload inside installFirst.
     */
    private final CertificateRequestFactory certificateParametersProvider;

    private final StringRetriever stringRetriever;

    /**
     * Used with stringRetriever to build the localized device error messages sent on the bus.
     */
    private final BusMessageFactory dsMessageMaker;

    /**
     * Receives pending reports while the keystore is locked and per-certificate status reports
     * after a drain.
     */
    private final FeatureReportService featureReportService;


    protected AbstractCertificateManager(CredentialStorage manager,
            VendorCertificateManager installer,
            CertificateRepository2 appDataStorage,
            CertificateStore2 dataStorage,
            PendingCertStore pendingCertificateStore,
            ExecutorService executorService,
            MessageBus messageBus,
            CertificateRequestFactory certificateParametersProvider,
            StringRetriever stringRetriever,
            BusMessageFactory dsMessageMaker,
            FeatureReportService featureReportService) {
        this.keyStoreLockManager = manager;
        this.credentialStorage = installer;
        this.certificateMetadataStorage = appDataStorage;
        this.dataStorage = dataStorage;
        this.pendingCertificateStore = pendingCertificateStore;
        this.executorService = executorService;
        this.messageBus = messageBus;
        this.certificateParametersProvider = certificateParametersProvider;
        this.stringRetriever = stringRetriever;
        this.dsMessageMaker = dsMessageMaker;
        this.featureReportService = featureReportService;
    }

    /**
     * Writes metadata and bytes only when no record exists yet for the normalized issuer DN and
     * serial number, so repeated syncs of the same certificate do not write it again.
     */
    private void saveCertificate(CertificateMetadata meta, byte[] data, String password) {
        if (certificateMetadataStorage.getCertificateByAliasAndType(CertificateUtils.normalizeSubject(meta.getIssuerDn()), meta.getSerialNumber()) == null) {
            certificateMetadataStorage.update(meta);
            dataStorage.save(meta, data, password);
        }
    }

    /**
     * Runs after any install result other than FAILURE. It calls clearPendingCertificates only
     * when the pending store is already empty and leaves remaining entries alone.
     */
    private void cleanUpPendingActions() {
        List<PendingCertStore.PendingCert> pending = pendingCertificateStore.loadAll();
        if (pending.isEmpty()) {
            LOGGER.warn("Remove Zombie pending action");
            clearPendingCertificates();
        }
    }

    /**
     * Queues the certificate with no raw container or params and the type "silent". Because the
     * key is the normalized issuer DN plus serial number, queuing the same certificate twice keeps
     * the first entry.
     */
    private void queueForInstallation(byte[] data, CertificateType type, String password, CertificateMetadata meta, String alias) {
        addToPendingStorage(data, type, password, CertificateUtils.normalizeSubject(meta.getIssuerDn()), meta.getSerialNumber(), alias, null, null, "silent");
    }

    /**
     * Body of the task that installAsync submits, so it runs on the executor thread rather than
     * the caller's thread.
     */
    private void resetAndInstallPending() {
        clearPendingCertificates();
        installFirst();
    }

    /**
     * No-op hook. In this class only syncExistingCertificate calls it, after an already-installed
     * certificate has been synced.
     */
    protected void onInstallComplete() {
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET"),
            @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"),
            @Subscription("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET")
    })
    public void onMessageReceived(Message2 message) {
        LOGGER.debug("Got message: {}", message);
        // Any of the three subscribed messages starts a drain, but only while the keystore is
        // usable. Otherwise the message is ignored and queued certificates wait for a later
        // trigger.
        if (getKeyStoreLockManager().isUsable()) {
            installAsync();
        }
    }

    /**
     * Always deletes the database record as well when device removal succeeds. The alias is only
     * used for logging.
     */
    protected boolean removeCertificate(String alias, CertificateMetadata meta) {
        boolean result = deleteCertificateFromStorage(meta, true);
        if (result) {
            LOGGER.info("Certificate deleted [{}] from storage", alias);
        }

        return result;
    }

    protected boolean deleteCertificateFromStorage(CertificateMetadata meta, boolean deleteInDatabase) {
        boolean deleted;
        final String alias = meta.getAlias();

        // Both storages are tried before the results are combined, so the second removal still
        // runs when the first one succeeds.
        final boolean resultUser = credentialStorage.remove(alias, true);
        final boolean resultProfile = credentialStorage.remove(alias, false);
        boolean result = resultUser || resultProfile;

        // The three outcomes are these. Either removal succeeding with deleteInDatabase set drops
        // the record and returns true. Removal succeeding without the flag keeps the record and
        // returns true. Both removals failing leaves the record and returns false.
        if (result && deleteInDatabase) {
            certificateMetadataStorage.delete(meta);
            deleted = result;

            LOGGER.info("Certificate [{}] deleted from device and DB storage", meta.getAlias());
        } else if (result) {
            deleted = result;

            LOGGER.info("Certificate [{}] deleted from device storage, " +
                    "but still available in DB", meta.getAlias());
        } else {
            LOGGER.error("Failed to delete certificate [{}]", meta.getAlias());
            deleted = result;
        }

        return deleted;
    }

    protected void syncExistingCertificate(byte[] certificateData,
                                           String password,
                                           CertificateMetadata meta) {
        // Used when the alias already holds a key pair: nothing is reinstalled, only the records
        // are written if missing, and then the completion hook runs.
        LOGGER.warn("Certificate already installed, performing CERT sync ..");
        saveCertificate(meta, certificateData, password);
        onInstallComplete();
    }

    /**
     * Returns FAILURE when metadata cannot be read or the PKCS12 storage check fails; in the
     * second case the certificate is already queued. Returns SUCCESS when the alias is already
     * installed. Otherwise it returns the install result, except that FAILURE is queued and turned
     * into UNDEFINED.
     */
    @Override
    public ApplyResult installCertificate(CertificatePayload certificatePayload) {

        String certificatePath = certificatePayload.getCertificatePath();
        byte[] certificateData = certificatePayload.getCertificateBytes();
        String password = certificatePayload.getPassword();

        LOGGER.debug("begin");

        Optional<CertificateMetadata> metaOpt = parseCertificateMetadata(certificateData, password);

        // When metadata is absent, this check also sends a device error message naming the
        // certificate path.
        if (!checkMetadataPresent(certificatePath, metaOpt)) {
            LOGGER.debug("metadata is not present");
            return ApplyResult.FAILURE;
        }

        CertificateMetadata meta = metaOpt.orNull();
        // Second guard for an override of checkMetadataPresent that accepts an absent value.
        if (meta == null) {
            LOGGER.warn("No certificate metadata found");
            return ApplyResult.FAILURE;
        }

        CertificateType certificateType = certificatePayload.getCertType();
        String alias = certificatePayload.getAlias();
        // A non-empty payload alias wins and is written into meta, so the stored record carries
        // it. An empty or null one falls back to the alias parsed from the certificate.
        if (StringUtils.isEmpty(alias)) {
            alias = meta.getAlias();
        } else {
            meta.setAlias(alias);
        }


        boolean storageUsable = true;
        // Only payloads whose type name matches PKCS12, ignoring case, go through the keystore
        // check. Other types skip it and reach installation even while the keystore is locked.
        if (CertificateType.PKCS12.toString().equalsIgnoreCase(certificateType.toString())) {
            storageUsable = isStorageUsable(certificateData, certificateType, password, meta, alias);
        }

        if (!storageUsable) {
            LOGGER.debug("credential storage is not usable");
            return ApplyResult.FAILURE;
        }

        // An existing key pair under the alias makes the call a record sync returning SUCCESS,
        // with no reinstall.
        if (isInstalled(alias)) {
            LOGGER.debug("certificate already installed");
            syncExistingCertificate(certificateData, password, meta);
            return ApplyResult.SUCCESS;
        }

        // Installation uses the detected type, while the queue call below keeps the payload's
        // original type.
        CertificateType detectedType = CertificateUtils.detectCertificateType(certificateData, password);

        if (detectedType != certificateType) {
            LOGGER.warn("Corrected Certificate type to {}", detectedType);
        }

        ApplyResult applyResult = installCertificate(certificatePath, certificateData, detectedType, password, meta, alias);
        LOGGER.debug("certificate installation result: {}", applyResult);

        // For example, a vendor install returning FAILURE leaves a pending entry and yields
        // UNDEFINED, so installFirst neither logs an error nor reports a status for it.
        if (applyResult == ApplyResult.FAILURE) {
            queueForInstallation(certificateData, certificateType, password, meta, alias);
            applyResult = ApplyResult.UNDEFINED;
        } else {
            cleanUpPendingActions();
        }

        return applyResult;
    }

    @Override
    public List<CertificateMetadata> getInstalledCertificates() {
        // Comes from the metadata records, not from a query of the device keystore.
        return certificateMetadataStorage.getCertificates();
    }

    @Override
    public boolean removeCertificate(String issuerDn, String certificateSerial, boolean deleteInDB) {
        LOGGER.debug("Issuer: {}, SN: {}", issuerDn, certificateSerial);

        // The pending entry goes first, so a later drain cannot reinstall a certificate that is
        // being removed.
        pendingCertificateStore.remove(issuerDn, certificateSerial);

        // Once nothing is queued, any outstanding unlock request is cancelled.
        if (pendingCertificateStore.loadAll().isEmpty()) {
            this.keyStoreLockManager.cancelPendingUnlock();
            clearPendingCertificates();
        }

        try {
            CertificateMetadata meta = certificateMetadataStorage.getCertificateByAliasAndType(issuerDn, certificateSerial);
            // A missing record counts as success: the method returns true without touching device
            // storage.
            if (meta == null) {
                LOGGER.warn("Nothing to delete cert[{}]", certificateSerial);
                return true;
            } else {
                return deleteCertificateFromStorage(meta, deleteInDB);
            }
        } catch (Exception e) {
            // Any exception from the lookup or deletion is logged and turns into false.
            LOGGER.error("General error in deleting CERT", e);
        }
        return false;
    }

    /**
     * Drains the queue only when the state is exactly USABLE, reinstalling each entry through
     * installCertificate. For example, with two queued entries where one fails its vendor install,
     * that one is queued again and returns UNDEFINED with no report, while the other gets a status
     * report.
     */
    @Override
    public void installFirst() {
        LOGGER.debug("installing pending certificates");

        List<PendingCertStore.PendingCert> pendingActions = pendingCertificateStore.loadAll();
        KeyStoreState state = keyStoreLockManager.getState();

        boolean storageCurrentlyUsable = (state == KeyStoreState.USABLE);
        if (storageCurrentlyUsable) {
            // Storage is already usable, so an earlier unlock request is no longer needed.
            keyStoreLockManager.cancelPendingUnlock();

            if (!pendingActions.isEmpty()) {
                LOGGER.debug("Installing pending CERTs, count={}", pendingActions.size());
                // The whole pending store is cleared before the loop, so an entry whose retry
                // queues it again stays pending.
                pendingCertificateStore.clear();
                LOGGER.warn("Cleared pending CERTs ..");

                for (PendingCertStore.PendingCert pendingAction : pendingActions) {
                    CertificatePayload requestFromPayload = certificateParametersProvider.createRequestFromPayload(pendingAction);
                    ApplyResult applyResult = installCertificate(requestFromPayload);
                    if (applyResult == ApplyResult.FAILURE) {
                        LOGGER.error("Failed to install certificate with alias '{}'", pendingAction.getAlias());
                        // A FAILURE here comes from unreadable metadata or a failed storage check,
                        // and also produces a localized device error message.
                        messageBus.send(dsMessageMaker.createMessageWithLevel(stringRetriever.getFormattedString(StringKey.CERTIFICATE_INSTALL_FAIL, pendingAction.getAlias()), LogEventType.DEVICE_ERROR, LogLevel.ERROR));
                    }
                    // UNDEFINED means the entry was queued again, so only final outcomes are
                    // reported, keyed by the certificate fingerprint.
                    if (applyResult != ApplyResult.UNDEFINED) {
                        String fingerprint = AbstractCertificateProcessor.getCertificateFingerprint(requestFromPayload.getCertificateBytes(), requestFromPayload.getPassword());
                        FeatureReport report = FeatureReport.newBuilder(FeatureType.CERTIFICATE)
                                .withParam(fingerprint)
                                .withStatus(applyResult)
                                .build();
                        featureReportService.reportStatusNow(report, true);
                    }
                }
            }
        } else if (!pendingActions.isEmpty()) {
            LOGGER.warn("Cannot install pending CERTs, storage status={}", state);
            featureReportService.reportPending(FeatureReport.newBuilder(FeatureType.CERTIFICATE).build());
            LOGGER.debug("Requesting storage unlock ..");
            keyStoreLockManager.unlock(false);
        }
    }

    /**
     * A duplicate issuer DN and serial number pair is not added again, so the first stored payload
     * is kept. An unlock is requested on every call while the state is not USABLE, duplicates
     * included.
     */
    protected void addToPendingStorage(byte[] data, CertificateType certificateType, String password,
                                       String issuerDn, String certificateSerial, String alias,
                                       byte[] rawContainer, byte[] rawParams, String type) {
        boolean contains = pendingCertificateStore.find(issuerDn, certificateSerial).isPresent();
        if (contains) {
            LOGGER.info("Certificate '{}-{}' is already in pending storage", issuerDn, certificateSerial);
        } else {
            LOGGER.info("Storing cert '{}-{}' for later installation", issuerDn, certificateSerial);
            pendingCertificateStore.add(issuerDn, certificateSerial,
                    data, certificateType, password, alias, rawContainer, rawParams, type);
        }

        if (keyStoreLockManager.getState() != KeyStoreState.USABLE) {
            featureReportService.reportPending(FeatureReport.newBuilder(FeatureType.CERTIFICATE).build());
            LOGGER.warn("Requesting credential storage to be unlocked!");
            keyStoreLockManager.unlock(false);
        }
    }

    /**
     * Overridable install step; here it simply delegates to doInstall.
     */
    protected ApplyResult installCertificate(String rawPath, byte[] certData, CertificateType type,
                                             String password, CertificateMetadata meta, String alias) {
        return doInstall(certData, type, password, meta, alias);
    }

    protected ApplyResult doInstall(byte[] data, CertificateType type,
                                    String password, CertificateMetadata meta, String alias) {
        ApplyResult result = credentialStorage.install(alias, data, type, password);

        // Metadata and bytes are stored only after SUCCESS, followed by a SEND_DEVICEINFO bus
        // message. Any other result is returned unchanged with nothing stored.
        if (result == ApplyResult.SUCCESS) {
            certificateMetadataStorage.update(meta);
            dataStorage.save(meta, data, password);

            sendDeviceInfo();
            return result;
        } else {
            LOGGER.warn("installCertificate failed");
        }

        return result;
    }

    /**
     * Returns absent when the bytes cannot be parsed with the given password.
     */
    protected Optional<CertificateMetadata> parseCertificateMetadata(byte[] certificateData, String password) {
        return CertificateUtils.parseCertificateInfo(certificateData, password);
    }

    protected VendorCertificateManager getCredentialStorage() {
        return credentialStorage;
    }

    public CredentialStorage getKeyStoreLockManager() {
        return keyStoreLockManager;
    }

    public MessageBus getMessageBus() {
        return messageBus;
    }

    protected boolean isInstalled(String alias) {
        // Counts as installed when a key pair exists under the alias, whatever the metadata
        // records say.
        return credentialStorage.hasKeyPair(alias);
    }

    /**
     * When the state is not USABLE it queues the certificate before returning false. The FAILURE
     * the caller then returns therefore does not lose the certificate.
     */
    protected boolean isStorageUsable(byte[] certificateData, CertificateType certificateType,
                                      String password, CertificateMetadata meta, String alias) {
        KeyStoreState state = keyStoreLockManager.getState();
        if (state != KeyStoreState.USABLE) {
            LOGGER.warn("Certificate storage is unusable. State[{}]", state);
            queueForInstallation(certificateData, certificateType, password, meta, alias);
            return false;
        }
        return true;
    }

    protected boolean checkMetadataPresent(String certificatePath, Optional<CertificateMetadata> metaOpt) {
        if (!metaOpt.isPresent()) {
            LOGGER.warn("Cannot read X509 certificate from raw data, probably it is CERT, \n constructed alias from CERT name as {}", certificatePath);
            // The message text combines the localized UNKNOWN string with the path in braces.
            messageBus.send(dsMessageMaker.createMessageWithLevel(stringRetriever.getFormattedString(StringKey.CERTIFICATE_INSTALL_FAIL, stringRetriever.getString(StringKey.UNKNOWN) + " {" + certificatePath + "}"), LogEventType.DEVICE_ERROR, LogLevel.ERROR));
            return false;
        }

        return true;
    }

    protected void sendDeviceInfo() {
        LOGGER.warn("Sending device info");
        messageBus.send(MessageType.SEND_DEVICEINFO.asMessage());
    }

    protected void installAsync() {
        // Returns as soon as the task is submitted, without waiting for the drain.
        this.executorService.submit(() -> AbstractCertificateManager.this.resetAndInstallPending());
    }

    /**
     * Called from cleanUpPendingActions, from removeCertificate when the queue empties, and before
     * each async drain.
     */
    protected abstract void clearPendingCertificates();

}
