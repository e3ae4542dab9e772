/*
 * Drives the encryption feature for internal memory and the SD card from the policy flags and
 * pending commands kept in EncryptionSettings. apply and applyWithReporting queue doEncrypt on the
 * Pipeline; it checks preconditions, recomputes the per-storage commands, asks the policy handler
 * whether a user notification is pending and runs the requested decryptions. rollback queues a
 * full decryption instead. Results go out through FeatureReportService and EventReporter, and bus
 * callbacks collect per-storage statuses so the final report is sent once nothing is pending.
 */
package encryption;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.feature.FeatureException;
import app.feature.PayloadManager;
import app.util2.KeyValueStore;
import policy.feature.ApplyResult;
import policy.feature.FeatureType;
import execution.Pipeline;
import execution.SimpleTask;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import installation.EventReporter;
import installation.InstallStatus;
import installation.InstallableType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.mobicontrol.appcontrol.StorageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public abstract class StorageEncryptionPolicy implements PayloadManager {

    static final String WRONG_TYPE_MESSAGE = "Wrong type {}";

    private static final Logger LOG = LoggerFactory.getLogger(StorageEncryptionPolicy.class);

    /**
     * Latest ApplyResult per storage type from status messages. It is a ConcurrentHashMap, so
     * writers and readers need no locking, and it rejects null keys and values.
     */
    private final Map<StorageType, ApplyResult> storageStatuses = new ConcurrentHashMap<StorageType, ApplyResult>();

    private final FeatureReportService reporter;

    private final EncryptionSettings settings;

    private final Pipeline taskExecutor;

    private final SdCardEncryptionApi encryptionState;

    private final EncryptionSettings2 internalStorage;

    private final EncryptionPolicyHandler policyEnforcer;

    private final EventReporter payloadReporter;

    @Inject
    protected StorageEncryptionPolicy(SdCardEncryptionApi encryptionState, EncryptionSettings2 internalStorage,
                                      EncryptionSettings settings, EncryptionPolicyHandler policyEnforcer,
                                      Pipeline taskExecutor, FeatureReportService reporter, EventReporter payloadReporter) {
        this.reporter = reporter;
        this.settings = settings;
        this.taskExecutor = taskExecutor;
        this.encryptionState = encryptionState;
        this.internalStorage = internalStorage;
        this.policyEnforcer = policyEnforcer;
        this.payloadReporter = payloadReporter;
    }

    private FeatureType reportType() {
        return FeatureType.ENCRYPTION;
    }

    private boolean shouldEncryptInternal() {
        return settings.isInternalPolicyEnabled() && internalStorage.isStorageEncrypted();
    }

    /**
     * False only when external encryption is configured, the SD card API reports no support, and
     * internal encryption is not both configured and supported.
     */
    private boolean isEncryptionComplete() {
        return encryptionState.isSupported()
                || !settings.isExternalPolicyEnabled()
                || shouldEncryptInternal();
    }

    /**
     * Fails only when internal encryption is configured but the internal storage reports no
     * support.
     */
    private boolean isInternalReady() {
        return internalStorage.isStorageEncrypted() || !settings.isInternalPolicyEnabled();
    }

    /**
     * A storage is decrypted only when its support check passes and its stored command is DECRYPT.
     * For internal memory, isStorageEncrypted serves as that check.
     */
    private boolean isExternalDecryptRequested() {
        return encryptionState.isSupported() && settings.getExternalCommand() == EncryptionAction.DECRYPT;
    }

    private boolean isInternalDecryptRequested() {
        return internalStorage.isStorageEncrypted() && settings.getInternalCommand() == EncryptionAction.DECRYPT;
    }

    /**
     * The payload event uses the report returned by storeReport, not the one passed in, and maps
     * its status through toReportStatus before flushing.
     */
    private FeatureReport submitReport(FeatureReport report) {
        final FeatureReport result = reporter.storeReport(report);
        payloadReporter.report(InstallableType.PAYLOAD, result.getParam(), toReportStatus(result.getStatus()));
        reporter.flush();
        return result;
    }

    /**
     * These static helpers give the anonymous tasks in apply, rollback and applyWithReporting
     * access to private members.
     */
    static EncryptionSettings settingsOf(StorageEncryptionPolicy policy) {
        return policy.settings;
    }

    private void checkEncryptionPreconditions() throws FeatureException {
        // Throws before any settings change. For example, with the internal policy on and
        // isStorageEncrypted false, isInternalReady is false and the run fails at once.
        if (!isInternalReady() || !isEncryptionComplete()) {
            throw new FeatureException("Encryption");
        }
    }

    static ApplyResult runEncryptionTask(StorageEncryptionPolicy policy) throws FeatureException {
        return policy.doEncrypt();
    }

    static void runRollback(StorageEncryptionPolicy policy) {
        policy.rollbackStorage();
    }

    static FeatureType reportTypeOf(StorageEncryptionPolicy policy) {
        return policy.reportType();
    }

    static FeatureReport submitReportOf(StorageEncryptionPolicy policy, FeatureReport report) {
        return policy.submitReport(report);
    }

    /**
     * Encrypts when configured but not yet encrypted, and decrypts when encrypted but no longer
     * configured. Otherwise the result is NONE, for example when the policy is on and the storage
     * is already encrypted, or when the type is unknown.
     */
    private EncryptionAction computeStorageAction(StorageType type) {
        final boolean configured;
        final boolean encrypted;

        switch (type) {
            case INTERNAL_MEMORY:
                encrypted = isInternalEncrypted();
                configured = settings.isInternalPolicyEnabled();
                break;
            case SD_CARD:
                encrypted = isExternalEncrypted();
                configured = settings.isExternalPolicyEnabled();
                break;
            default:
                LOG.error(WRONG_TYPE_MESSAGE, type);
                configured = false;
                encrypted = false;
                break;
        }

        EncryptionAction result = EncryptionAction.NONE;
        if (configured && !encrypted) {
            result = EncryptionAction.ENCRYPT;
        } else if (!configured && encrypted) {
            result = EncryptionAction.DECRYPT;
        }

        return result;
    }

    private ApplyResult doEncrypt() throws FeatureException {
        // Preconditions go first so that a rejected run leaves the stored commands untouched.
        checkEncryptionPreconditions();
        boolean success = prepareActions();
        logStorageStatus();

        // isEncryptionPending calls policyEnforcer.applyEncryptionPolicy, so it is read once here
        // and the value reused below.
        final boolean isPending = isEncryptionPending();
        LOG.debug("Notification for Encryption added: {}", isPending);

        if (isInternalDecryptRequested()) {
            LOG.debug("Performing removing policy for internal storage");
            // The && short-circuits: once success is false, no further decryption is tried. For
            // example, a failed prepareActions skips both decryptStorage calls.
            success = success && decryptStorage(StorageType.INTERNAL_MEMORY);
        }

        if (isExternalDecryptRequested()) {
            LOG.debug("Performing removing policy for external storage");
            success = success && decryptStorage(StorageType.SD_CARD);
        }

        ApplyResult result = success ? ApplyResult.SUCCESS : ApplyResult.FAILURE;
        // A successful run that still waits on a user notification becomes UNDEFINED, which
        // submitReport maps to PENDING_USER_ACTION. A failure stays FAILURE.
        if (isPending && result == ApplyResult.SUCCESS) {
            result = ApplyResult.UNDEFINED;
        }

        return result;
    }

    private void rollbackStorage() {
        // Marks DECRYPT for encrypted storage, then decrypts both storages regardless of state.
        // Their results are ignored and decryptStorage catches its own exceptions, so a failed
        // decryption does not stop the notifications from being cleared.
        decryptIfNeeded();
        decryptStorage(StorageType.INTERNAL_MEMORY);
        decryptStorage(StorageType.SD_CARD);
        policyEnforcer.clearEncryptionNotifications();
    }

    private void logStorageStatus() {
        LOG.debug("Internal encryption status: {}, Requested internal action: {}\n"
                        + "\tExternal encryption status: {}, Requested external action: {}",
                isInternalEncrypted() ? "encrypted" : "unencrypted",
                getRequestedAction(StorageType.INTERNAL_MEMORY),
                isExternalEncrypted() ? "encrypted" : "unencrypted",
                getRequestedAction(StorageType.SD_CARD));

    }

    /**
     * UNDEFINED maps to PENDING_USER_ACTION, SUCCESS maps to SUCCESS, and anything else maps to
     * FAILURE.
     */
    private InstallStatus toReportStatus(ApplyResult status) {
        if (status == ApplyResult.UNDEFINED) {
            return InstallStatus.PENDING_USER_ACTION;
        }
        return status == ApplyResult.SUCCESS ? InstallStatus.SUCCESS : InstallStatus.FAILURE;
    }

    public EncryptionAction getRequestedAction(StorageType type) {
        switch (type) {
            case INTERNAL_MEMORY:
                return settings.getInternalCommand();
            case SD_CARD:
                return settings.getExternalCommand();
            default:
                LOG.error(WRONG_TYPE_MESSAGE, type);
                return EncryptionAction.NONE;
        }
    }

    /**
     * Returns only the toggle result. Internal post-processing runs even when the toggle fails,
     * and SD card post-processing is skipped when isSdCardRestricted is true. A caught exception
     * returns the status reached so far: true if the toggle succeeded and post-processing then
     * threw.
     */
    protected boolean decryptStorage(StorageType type) {
        boolean status = false;
        try {
            switch (type) {
                case INTERNAL_MEMORY:
                    status = applyInternalEncryption(false);
                    postProcessInternal();
                    break;
                case SD_CARD:
                    status = applyExternalEncryption(false);
                    if (!isSdCardRestricted()) {
                        postProcessExternal();
                    }
                    break;

                default:
                    LOG.error(WRONG_TYPE_MESSAGE, type);
                    break;
            }
        } catch (SecurityException e) {
            LOG.error("Admin mode is not enabled {}", e.getMessage());
        } catch (Exception e) {
            LOG.error("Error processing storage decryption", e);
        }
        return status;
    }

    public boolean isExternalEncrypted() {
        return encryptionState.isEncrypted();
    }

    public boolean hasDecryptPermission() {
        return encryptionState.isSupported();
    }

    public boolean isInternalEncrypted() {
        return internalStorage.isEncryptionEnabled();
    }

    public boolean isInternalSupported() {
        return internalStorage.isStorageEncrypted();
    }

    /**
     * Records the status for one storage type, then reports the combined result when the handler
     * reports nothing pending and no storage is UNDEFINED, and clears the stored payload. A
     * message missing either extra yields a null that the status map rejects with a
     * NullPointerException.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.UPDATE_ENCRYPTION_STATUS"))
    public void onEncryptionStatusUpdate(Message2 message) {
        final StorageType storageType = (StorageType) message.getExtraData().get("storageType");
        final ApplyResult storageStatus = (ApplyResult) message.getExtraData().get("status");

        recordStatus(storageType, storageStatus);
        final ApplyResult overallStatus = getOverallStatus();

        LOG.debug("Update encryption({}) status: {}", storageType, overallStatus);
        // isEncryptionPending is checked first, so the policy handler is consulted on every status
        // message.
        if (!isEncryptionPending() && overallStatus != ApplyResult.UNDEFINED) {
            submitReport(new FeatureReport.Builder(FeatureType.ENCRYPTION)
                    .withPayloadIdSource(settings)
                    .withStatus(overallStatus).build());
            settings.clearPayload();
            LOG.debug("Encryption is done and send report. Clear payload params.");
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onPostStartup() {
        // Finishes a report left pending by applyWithReporting, which stores a payload type id
        // when a run ends UNDEFINED. Any id other than -1, with nothing pending, is reported as
        // SUCCESS.
        if (!isEncryptionPending() && settings.getPayloadTypeId() != -1) {
            submitReport(new FeatureReport.Builder(reportType())
                    .withPayloadIdSource(settings).withStatus(ApplyResult.SUCCESS).build());
            settings.clearPayload();
            LOG.debug("Encryption is done and send report. Clear payload params.");
        }
    }

    public void postProcessExternal() {
        LOG.debug("Performing some post processing...");
        boolean isExternalPolicyEnabled = settings.isExternalPolicyEnabled();
        // Notifications are kept while a command is outstanding and the card state still differs
        // from the policy, for example with the policy on, the card unencrypted and the command
        // ENCRYPT. Otherwise they are cleared.
        if (isExternalPolicyEnabled != encryptionState.isEncrypted() && settings.getExternalCommand() != EncryptionAction.NONE) {
            return;
        }
        policyEnforcer.clearEncryptionNotifications();
    }

    public void postProcessInternal() {
        LOG.debug("Performing some posts processing...");
    }

    /**
     * The intent argument is only logged. Any outstanding external command is reset to NONE and
     * true is returned, whatever the card's state; with no command the result is false.
     */
    public boolean updateExternalStorage(String intent) {
        LOG.debug("outside of the standard INTERNAL_SD_CARD_PATH...{}", intent);
        boolean res = false;
        final StorageType externalStorage = StorageType.SD_CARD;

        final EncryptionAction requestedAction = getRequestedAction(externalStorage);
        final boolean isActionRequested = requestedAction != EncryptionAction.NONE;
        final boolean isEncrypted = isExternalEncrypted();
        LOG.debug("ExternalPolicy: {}", requestedAction);
        LOG.debug("isExternalStorageEncrypted: {}", isEncrypted);

        if (isActionRequested) {
            if (isEncrypted) {
                LOG.debug("External Storage has been encrypted");
            } else {
                LOG.debug("External Storage has been decrypted");
            }
            applyStorageAction(externalStorage, EncryptionAction.NONE);
            res = true;
        } else {
            LOG.debug("No changes to storage state detected");
        }

        return res;
    }

    /**
     * Mirrors updateExternalStorage for internal memory. Both branches reset the command to NONE,
     * so the encryption state affects only the log output.
     */
    public boolean updateInternalStorage() {
        LOG.debug("inside standard INTERNAL_SD_CARD_PATH...");
        boolean res = false;
        final StorageType internalStorage = StorageType.INTERNAL_MEMORY;

        final EncryptionAction requestedAction = getRequestedAction(internalStorage);
        final boolean isActionRequested = requestedAction != EncryptionAction.NONE;
        final boolean isEncrypted = isInternalEncrypted();
        LOG.debug("InternalPolicy: {}", requestedAction);
        LOG.debug("isInternalStorageEncrypted: {}", isEncrypted);
        if (isActionRequested) {
            if (isEncrypted) {
                LOG.debug("Internal Storage has been ecnrypted");
                applyStorageAction(internalStorage, EncryptionAction.NONE);
            } else {
                LOG.debug("Internal Storage has been decrypted");
                applyStorageAction(internalStorage, EncryptionAction.NONE);
            }
            res = true;
        }

        return res;
    }

    /**
     * Only stores DECRYPT commands; the decryption itself happens in decryptStorage.
     */
    public void decryptIfNeeded() {
        if (isInternalEncrypted()) {
            applyStorageAction(StorageType.INTERNAL_MEMORY, EncryptionAction.DECRYPT);
        }
        if (isExternalEncrypted()) {
            applyStorageAction(StorageType.SD_CARD, EncryptionAction.DECRYPT);
        }
    }

    /**
     * Stores the desired policy only; the device changes nothing until the next run computes
     * commands from it.
     */
    public void setEncryptionFlags(boolean isInternalStorageEncrypted, boolean isExternalStorageEncrypted) {
        settings.setInternalPolicyEnabled(isInternalStorageEncrypted);
        settings.setExternalPolicyEnabled(isExternalStorageEncrypted);
    }

    /**
     * Writes the computed command, whereas applyStorageAction writes a given command as is.
     */
    protected void prepareAction(StorageType type) {
        final EncryptionAction resultAction = computeStorageAction(type);

        switch (type) {
            case INTERNAL_MEMORY:
                LOG.debug("Setting internal action: {}", resultAction);
                settings.setInternalCommand(resultAction);
                break;
            case SD_CARD:
                LOG.debug("Setting external action: {}", resultAction);
                settings.setExternalCommand(resultAction);
                break;
            default:
                LOG.error(WRONG_TYPE_MESSAGE, type);
                break;
        }
    }

    public void applyStorageAction(StorageType type, EncryptionAction action) {
        switch (type) {
            case INTERNAL_MEMORY:
                settings.setInternalCommand(action);
                break;
            case SD_CARD:
                settings.setExternalCommand(action);
                break;
            default:
                LOG.error(WRONG_TYPE_MESSAGE, type);
                break;
        }
    }


    /**
     * Hook that lets subclasses skip SD card post-processing in decryptStorage; with false it
     * runs.
     */
    public boolean isSdCardRestricted() {
        return false;
    }

    public abstract boolean applyExternalEncryption(boolean enable) throws EncryptionException;

    public abstract boolean applyInternalEncryption(boolean enable) throws EncryptionException;

    public abstract ApplyResult dumpStorageInfo(boolean isEncryption, StorageType storageType) throws EncryptionException;

    /**
     * Overwrites any earlier status for the same storage type.
     */
    public void recordStatus(StorageType type, ApplyResult status) {
        storageStatuses.put(type, status);

    }

    /**
     * Queues doEncrypt and returns at once. Unlike applyWithReporting, the ApplyResult is dropped
     * and nothing is reported.
     */
    @Override
    @Subscriptions(@Subscription(action = "apply", value = "net.quaritor.mobicontrol.feature"))
    public void apply() throws FeatureException {
        SimpleTask task = new SimpleTask<Void, FeatureException>() {
            @Override
            protected void executeInternal() throws FeatureException {
                runEncryptionTask(StorageEncryptionPolicy.this);
            }
        };
        taskExecutor.execute(task);
    }

    @Override
    public void applyWithReporting() throws FeatureException {
    }

    // True when an encryption notification was added
    public boolean isEncryptionPending() {
        return policyEnforcer.applyEncryptionPolicy();
    }

    /**
     * Recomputes and stores both commands and returns true; SettingsEncryptionPolicy combines this
     * result with its UI results.
     */
    public boolean prepareActions() {
        prepareAction(StorageType.INTERNAL_MEMORY);
        prepareAction(StorageType.SD_CARD);
        return true;
    }

    /**
     * Queues rollbackStorage on the Pipeline and returns without waiting.
     */
    @Override
    @Subscriptions(@Subscription(action = "rollback", value = "net.quaritor.mobicontrol.feature"))
    public void rollback() throws FeatureException {
        SimpleTask task = new SimpleTask<Void, FeatureException>() {
            @Override
            protected void executeInternal() {
                runRollback(StorageEncryptionPolicy.this);
            }
        };
        taskExecutor.execute(task);

    }

    @Override
    public void sendPendingInstallationStatus() {
    }

    protected EncryptionPolicyHandler getPolicyEnforcer() {
        return policyEnforcer;
    }

    protected EncryptionSettings getSettings() {
        return settings;
    }

    /**
     * UNDEFINED on any storage wins and stops the scan. Otherwise any FAILURE gives FAILURE, and
     * SUCCESS results also from an empty map. Entry order does not matter: {INTERNAL_MEMORY:
     * FAILURE, SD_CARD: UNDEFINED} gives UNDEFINED in either order.
     */
    public ApplyResult getOverallStatus() {
        ApplyResult result = ApplyResult.SUCCESS;
        for (Map.Entry<StorageType, ApplyResult> storageTypeApplyResultEntry : storageStatuses.entrySet()) {
            if (((Map.Entry) storageTypeApplyResultEntry).getValue() == ApplyResult.UNDEFINED) {
                result = storageTypeApplyResultEntry.getValue();
                break;
            } else if (((Map.Entry) storageTypeApplyResultEntry).getValue() == ApplyResult.FAILURE) {
                result = storageTypeApplyResultEntry.getValue();
            }
        }
        return result;
    }

    /**
     * Clears all stored encryption settings on an agent wipe; the in-memory status map is left as
     * it is.
     */
    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureException {
        settings.clearAll();
    }

    @Override
    public void wipeWithReporting() throws FeatureException {
    }

    protected SdCardEncryptionApi getEncryptionState() {
        return encryptionState;
    }

    protected EncryptionSettings2 getInternalStorage() {
        return internalStorage;
    }

    /**
     * Queues a run whose finally block always builds and submits a report, so a FeatureException
     * or runtime failure is reported as FAILURE before it propagates. The report takes its payload
     * id from the settings and further fields from data.
     */
    @Override
    public void applyWithReporting(final KeyValueStore data) throws FeatureException {
        taskExecutor.execute(new SimpleTask<Void, FeatureException>() {
            @Override
            protected void executeInternal() throws FeatureException {
                // Starting at FAILURE means every exception path reports failure.
                ApplyResult status = ApplyResult.FAILURE;
                try {
                    status = runEncryptionTask(StorageEncryptionPolicy.this);
                } catch (FeatureException e) {
                    status = ApplyResult.FAILURE;
                    throw new FeatureException("Encryption", e);
                } finally {
                    FeatureReport encryptionReport = new FeatureReport.Builder(reportTypeOf(StorageEncryptionPolicy.this))
                            .withPayloadIdSource(settingsOf(StorageEncryptionPolicy.this))
                            .readFrom(data)
                            .withStatus(status)
                            .build();

                    FeatureReport result = submitReportOf(StorageEncryptionPolicy.this, encryptionReport);
                    // While the run waits on the user, the stored payload ids let onPostStartup or
                    // onEncryptionStatusUpdate send the final report later.
                    if (status == ApplyResult.UNDEFINED) {
                        settingsOf(StorageEncryptionPolicy.this).setPayloadTypeId(result.getPayloadTypeId());
                        settingsOf(StorageEncryptionPolicy.this).setPayloadId(result.getParam());
                    }
                }
            }
        });
    }

    @Override
    public void wipeWithReporting(KeyValueStore metaData) throws FeatureException {
    }

}
