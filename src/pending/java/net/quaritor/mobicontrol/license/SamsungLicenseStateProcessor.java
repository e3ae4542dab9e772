/*
 * Tracks the lifecycle of ELM licenses of the SAFE and KNOX types: it starts activation, takes the
 * platform's license status result, and moves each type's storage through PENDING, ACTIVE,
 * FAILED_TEMPORARY, FAILED_PERMANENT and REVOKED. activateElmLicense records the type as pending
 * in metaStorage, and failure handling reads that pending storage; on success updateLicenseMode
 * promotes the pending type to active, which getActiveStorage (AUTO) then follows. Temporary
 * failures install a user pending action, mark a silent retry, or clear the stored GUID so DS
 * pushes the license again. Network failures set a flag that onWifiStateChanged checks to retry on
 * reconnection, and revocation is probed lazily, at most once per four hours.
 */
package net.quaritor.mobicontrol.license;

import com.google.common.collect.Sets;
import com.samsung.android.knox.EnterpriseDeviceManager;

import app.util2.BuildInformation;
import util.StringHelper;

import dsmessage.DsMessageMaker;
import dsmessage.MessageSeverity;

import deviceinfo.DeviceInfoRequest;

import strings.StringResource;
import strings.StringRetriever;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;

import app.settings.SettingsStorage;
import settings.StorageKey;
import app.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import messagebus.Message;
import app.messagebus.MessageBus;
import messagebus.MessageData;
import messagebus.Subscribe;
import messagebus.To;

import messagetype.DsMessageType;

import toast.ToastDisplay;

public class SamsungLicenseStateProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungLicenseStateProcessor.class);

    /**
     * Name passed to the message retriever to word the error text; KNOX_ELM replaces it when the
     * active storage is the Knox one.
     */
    private static final String ELM_OR_BCK = "ELM/BCK";
    private static final String KNOX_ELM = "Knox ELM";
    /**
     * Deleting this setting is how the code asks DS to push the ELM license again.
     */
    private static final StorageKey ELM_GUID_KEY = StorageKey.forSectionAndKey("Info", "ELMGUid");
    private static final StorageKey KNOX_ELM_GUID_KEY = StorageKey.forSectionAndKey("Info", "KnoxELMGUid");

    private static final String LICENSE_STATUS_SUCCESS = "success";

    private final SamsungLicenseManager licenseManager;
    private final PendingActionManager pendingActionManager;
    private final SamsungLicenseStorageProvider storage;
    private final SamsungElmMetaStorage metaStorage;
    private final MessageBus messageBus;
    private final EnterpriseDeviceManager enterpriseDeviceManager;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final ToastDisplay toastDisplay;
    private final SettingsStorage settingsStorage;
    private final LicenseStateMessageRetriever licenseStateMessageRetriever;
    private final BuildInformation buildInformation;
    private final DsMessageMaker dsMessageMaker;
    private final StringRetriever stringRetriever;

    /**
     * Error codes treated as temporary while the pending license is still on its initial
     * activation; any other code goes to handlePermanentError, which unenrolls the device in that
     * case.
     */
    private static final Set<Integer> INITIAL_TEMPORARY_ERRORS = Sets.newHashSet(
            301,
            401,
            501,
            502);
    /**
     * Used once initial activation is over; it adds 601, so that code is permanent on initial
     * activation but temporary afterwards.
     */
    private static final Set<Integer> LIFETIME_TEMPORARY_ERRORS = Sets.newHashSet(
            301,
            401,
            501,
            502,
            601);
    /**
     * Codes in both temporary sets that also show a network toast and set the network-failure flag
     * for a retry on reconnection.
     */
    private static final Set<Integer> NETWORK_ERRORS = Sets.newHashSet(
            501,
            502);

    /**
     * Minimum gap between revocation probes: a revoke time three hours ago skips the probe, five
     * hours ago runs it.
     */
    private static final long ACTIVE_STATUS_LIFETIME = TimeUnit.HOURS.toMillis(4);

    /**
     * Package-private; the injectable subclass supplies the dependencies.
     */
    SamsungLicenseStateProcessor(SamsungLicenseManager licenseManager,
                                 PendingActionManager pendingActionManager,
                                 SamsungLicenseStorageProvider storage,
                                 SamsungElmMetaStorage metaStorage,
                                 MessageBus messageBus,
                                 EnterpriseDeviceManager enterpriseDeviceManager,
                                 DeviceAdministrationManager deviceAdministrationManager,
                                 ToastDisplay toastDisplay,
                                 SettingsStorage settingsStorage,
                                 LicenseStateMessageRetriever licenseStateMessageRetriever,
                                 BuildInformation buildInformation,
                                 DsMessageMaker dsMessageMaker,
                                 StringRetriever stringRetriever) {
        this.licenseManager = licenseManager;
        this.pendingActionManager = pendingActionManager;
        this.storage = storage;
        this.metaStorage = metaStorage;
        this.messageBus = messageBus;
        this.enterpriseDeviceManager = enterpriseDeviceManager;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.toastDisplay = toastDisplay;
        this.settingsStorage = settingsStorage;
        this.licenseStateMessageRetriever = licenseStateMessageRetriever;
        this.buildInformation = buildInformation;
        this.dsMessageMaker = dsMessageMaker;
        this.stringRetriever = stringRetriever;
    }

    /**
     * Both flags are cleared before activating, so a later network change does not start another
     * attempt unless a new network error sets the flag again.
     */
    private void activateLicenseSilently(final SamsungLicenseStorage storage) {
        LOGGER.debug("Connectivity restored and license silent activation pending");

        storage.setNetworkFailureFlag(false);
        storage.setPendingSilentActivation(false);

        licenseManager.activateLicense(storage.getKey());
    }

    /**
     * Removes both the activation and the invalid-license pending actions; used on success and
     * when waiting for DS to resend the license.
     */
    private void clearPendingAction() {
        clearLicenseActivationPendingAction();
        pendingActionManager.removeByType(PendingActionType.ELM_INVALID_LICENSE);
    }

    /**
     * Builds but does not add the action; its message carries the key to the APPLY destination,
     * and the initial-activation flag picks first-time or update wording.
     */
    private PendingAction createLicensePendingAction(String key, boolean initialActivation) {
        pendingActionManager.removeByType(PendingActionType.ELM_INVALID_LICENSE);

        MessageData data = new MessageData();
        data.putString("license", key);
        Message message = Message.create("net.quaritor.mobicontrol.samsung.license.APPLY", null, data);
        String title = stringRetriever.getString(initialActivation
                ? StringResource.PENDING_LICENSE
                : StringResource.PENDING_LICENSE_UPDATE);
        String text = stringRetriever.getString(initialActivation
                ? StringResource.PENDING_LICENSE_DESCRIPTION
                : StringResource.PENDING_LICENSE_DESCRIPTION_UPDATE);
        return new PendingAction(PendingActionType.ELM_ACTIVATE_LICENSE, title, text, message);
    }

    private ElmLicenseType getPendingMode() {
        return metaStorage.getPending();
    }

    private SamsungLicenseStorage getStorage(ElmLicenseType type) {
        return storage.get(type);
    }

    /**
     * The error is always reported to DS first; the classification then depends on the pending
     * storage, e.g. code 601 is permanent on initial activation but temporary later.
     */
    private void handleLicenceFailure(final String errorString, final int errorCode) {
        LOGGER.debug("License failed with {}", errorString);
        messageBus.sendMessage(dsMessageMaker.make(errorString, DsMessageType.DEVICE_ERROR, MessageSeverity.ERROR));
        if (getPendingStorage().isInitialActivation()
                ? INITIAL_TEMPORARY_ERRORS.contains(errorCode)
                : LIFETIME_TEMPORARY_ERRORS.contains(errorCode)) {
            handleTemporaryError(errorCode);
        } else {
            handlePermanentError(errorCode);
        }
    }

    private void handleNetworkError() {
        toastDisplay.showNetworkError();
        getPendingStorage().setNetworkFailureFlag(true);
    }

    private boolean hasPendingAction() {
        return !pendingActionManager.getByType(PendingActionType.ELM_ACTIVATE_LICENSE).isEmpty();
    }

    /**
     * Callers remove the activation action first, so the user sees the failure item in its place.
     */
    private void installFailedLicensePendingAction() {
        Message message = Message.forDestination("net.quaritor.mobicontrol.samsung.license.APPLY");
        final PendingAction pendingAction = new PendingAction(
                PendingActionType.ELM_INVALID_LICENSE,
                stringRetriever.getString(StringResource.ELM_LICENSE_FAILED_ITEM),
                stringRetriever.getFormattedString(StringResource.ELM_LICENSE_FAILED_DESCRIPTION, message));
        pendingActionManager.add(pendingAction);
    }

    /**
     * All three must hold; a broadcast without the noConnectivity extra counts as connected.
     */
    private boolean isConnectivityRestoredAndLicenseNotActive(final Message intent) {
        SamsungLicenseStorage activeStorage = getActiveStorage();
        return activeStorage.isNetworkFailureFlagSet()
                && activeStorage.getLicenseState() != LicenseState.ACTIVE
                && !intent.getExtraData().getBoolean("noConnectivity", false);
    }

    /**
     * Order matters: isTimeToCheckAgain stamps the revoke time as a side effect, and
     * short-circuiting runs the admin probe only once the interval has passed.
     */
    private boolean isRevoked() {
        return isTimeToCheckAgain() && isStateRevoked();
    }

    /**
     * Revocation is inferred from the admin call throwing SecurityException; with device admin
     * inactive the license never reads as revoked.
     */
    private boolean isStateRevoked() {
        if (deviceAdministrationManager.isAdminActive()) {
            try {
                enterpriseDeviceManager.getAdminRemovable();
            } catch (SecurityException s) {
                LOGGER.error("Samsung ELM License Revoked. Requesting new license from DS");
                return true;
            }
        }
        return false;
    }

    /**
     * When the stored time is older than now minus four hours, it is reset to now and true is
     * returned, so the interval restarts whatever the probe finds.
     */
    private boolean isTimeToCheckAgain() {
        SamsungLicenseStorage activeStorage = getActiveStorage();
        Date timeToCheckAgain = activeStorage.getRevokeTime();
        long now = System.currentTimeMillis();
        if (timeToCheckAgain.before(new Date(now - ACTIVE_STATUS_LIFETIME))) {
            activeStorage.setRevokeTime(now);
            return true;
        }
        return false;
    }

    /**
     * Refresh ELM license.
     * This method should be called when agent upgrade is detected.
     */
    private void refreshElmLicense() {
        // KNOX is checked first and SAFE only when KNOX is not active; each check may itself run
        // the revocation probe.
        if (isElmLicenseActive(ElmLicenseType.KNOX)) {
            //Send request to DS for refresh Knox ELM.
            settingsStorage.setValue(KNOX_ELM_GUID_KEY, StorageValue.fromString(KNOX_ELM));
        } else if (isElmLicenseActive(ElmLicenseType.SAFE)) {
            //Send request to DS for refresh Safe ELM.
            settingsStorage.deleteKey(ELM_GUID_KEY);
        }
    }

    /**
     * A synthetic success status with error code 0, so an offline-activated license goes through
     * the same status handling as a real result.
     */
    private void sendLicenceActivatedMessage() {
        final MessageData data = new MessageData();
        data.putInt("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", 0);
        data.putString("com.samsung.android.knox.intent.extra.LICENSE_STATUS", LICENSE_STATUS_SUCCESS);
        messageBus.postMessage(Message.create("com.samsung.android.knox.intent.action.LICENSE_STATUS", null, data));
    }

    /**
     * Only the first ELM_ACTIVATE_LICENSE action is updated.
     */
    private void setLicensePendingActionDescription(final String description) {
        if (hasPendingAction()) {
            final List<PendingAction> pendingActions = pendingActionManager.getByType(PendingActionType.ELM_ACTIVATE_LICENSE);
            pendingActionManager.updateDescription(pendingActions.get(0).getId(), description);
        }
    }

    private void startPendingAction() {
        if (hasPendingAction()) {
            final List<PendingAction> pendingActions = pendingActionManager.getByType(PendingActionType.ELM_ACTIVATE_LICENSE);
            pendingActionManager.execute(pendingActions.get(0));
        }
    }

    /**
     * Activate ELM license.
     *
     * @param key Samsung Elm license key
     * @param type license type: Safe, Knox etc
     */
    public void activateElmLicense(final String key, final ElmLicenseType type) {
        // State and pending type are recorded before activation so the later status result
        // resolves against this type's storage. An offline-activated license gets an immediate
        // synthetic success; otherwise SAFE waits on a user pending action while KNOX activates at
        // once.
        LOGGER.debug("Enter. License type {}", type);
        SamsungLicenseStorage activeStorage = storage.get(type);
        activeStorage.setLicenseState(LicenseState.PENDING);
        metaStorage.setPending(type);
        if (activeStorage.isOfflineActivated()) {
            LOGGER.debug("License was activated offline");
            sendLicenceActivatedMessage();
        } else {
            if (type == ElmLicenseType.SAFE) {
                installPendingAction(key, ElmLicenseType.SAFE);
            } else {
                licenseManager.activateLicense(key);
            }
        }
    }

    void clearLicenseActivationPendingAction() {
        pendingActionManager.removeByType(PendingActionType.ELM_ACTIVATE_LICENSE);
    }

    /**
     * AUTO resolves through metaStorage's active type, falling back to the SAFE storage.
     */
    protected SamsungLicenseStorage getActiveStorage() {
        return storage.get(ElmLicenseType.AUTO);
    }

    /**
     * Not a plain read: a stored ACTIVE can be turned into REVOKED and persisted when the probe is
     * due and fails.
     */
    public LicenseState getLicenseState(final ElmLicenseType type) {
        SamsungLicenseStorage activeStorage = getStorage(type);
        LicenseState result = activeStorage.getLicenseState();
        if (result == LicenseState.ACTIVE && isRevoked()) {
            result = LicenseState.REVOKED;
            activeStorage.setLicenseState(result);
        }
        return result;
    }

    SamsungLicenseStorage getPendingStorage() {
        return storage.get(metaStorage.getPending());
    }

    /**
     * updateLicenseMode must run before getActiveStorage, so the newly promoted type is the one
     * marked ACTIVE. READY is sent only on the transition into ACTIVE, while the status text goes
     * to DS every time.
     */
    protected void handleLicenceSuccess(final String statusString) {
        clearPendingAction();
        updateLicenseMode();
        SamsungLicenseStorage activeStorage = getActiveStorage();
        if (activeStorage.getLicenseState() != LicenseState.ACTIVE) {
            activeStorage.setLicenseState(LicenseState.ACTIVE);
            activeStorage.setNetworkFailureFlag(false);
            messageBus.sendEmptyMessage("net.quaritor.mobicontrol.samsung.license.READY");
        }
        messageBus.sendMessage(dsMessageMaker.make(statusString, DsMessageType.CUSTOM_MESSAGE, MessageSeverity.INFO));
    }

    /**
     * Initial activation failing ends in FAILED_PERMANENT and unenrollment; later failures keep
     * the device enrolled, mark 203 as REVOKED and anything else FAILED_PERMANENT, and swap the
     * activation action for the failure item.
     */
    protected void handlePermanentError(final int reason) {
        LOGGER.debug("Permanent failure");
        SamsungLicenseStorage pendingStorage = getPendingStorage();
        if (pendingStorage.isInitialActivation()) {
            // A failed initial activation leads to unenrollment
            pendingStorage.setLicenseState(LicenseState.FAILED_PERMANENT);
            messageBus.sendMessage(DeviceInfoRequest.SEND_DEVICE_INFO_AND_UNENROLL.asMessage());
        } else {
            if (reason == 203) {
                pendingStorage.setLicenseState(LicenseState.REVOKED);
            } else {
                pendingStorage.setLicenseState(LicenseState.FAILED_PERMANENT);
            }
            clearLicenseActivationPendingAction();
            installFailedLicensePendingAction();
        }
    }

    /**
     * The previous state is kept before it is overwritten with FAILED_TEMPORARY. A license never
     * completed and not previously ACTIVE goes to the before-activation path; otherwise a stored
     * key is marked for silent retry, and a missing key makes DS resend. E.g. an ACTIVE license
     * getting 501: toast, flag set, FAILED_TEMPORARY, silent retry on reconnection.
     */
    protected void handleTemporaryError(final int reason) {
        if (NETWORK_ERRORS.contains(reason)) {
            handleNetworkError();
        }
        SamsungLicenseStorage pendingStorage = getPendingStorage();
        LicenseState prevLicensestatus = pendingStorage.getLicenseState();
        pendingStorage.setLicenseState(LicenseState.FAILED_TEMPORARY);
        LOGGER.debug("Temporary failure Previous LicenseState {}", prevLicensestatus);
        if (!isLicensePreviouslyActivated() && prevLicensestatus != LicenseState.ACTIVE) {
            handleTemporaryErrorBeforeActivation(reason);
        } else {
            if (StringHelper.isNullOrEmpty(pendingStorage.getKey())) {
                LOGGER.debug("License was activated previously. Force DS to push ELM license again");
                settingsStorage.deleteKey(ELM_GUID_KEY);
                clearPendingAction();
            } else {
                LOGGER.debug("License was activated previously. Try to activate it silently");
                pendingStorage.setPendingSilentActivation(true);
            }
        }
    }

    /**
     * With a stored key the pending action is reinstalled for the pending type so the user can
     * retry; without one the GUID setting is dropped and all license pending actions are cleared.
     */
    protected void handleTemporaryErrorBeforeActivation(final int reason) {
        SamsungLicenseStorage pendingStorage = getPendingStorage();
        if (StringHelper.isNullOrEmpty(pendingStorage.getKey())) {
            // we still have not valid license, so we need to wait for it
            LOGGER.debug("License was activated previously. Force DS to push ELM license again");
            settingsStorage.deleteKey(ELM_GUID_KEY);
            clearPendingAction();
        } else {
            LOGGER.debug("License was activated previously. Try to activate it silently");
            installPendingAction(pendingStorage.getKey(), getPendingMode());
        }
    }

    /**
     * Install "pending action".
     *
     * @param key          Samsung ELM license key
     * @param elmLicenseType type of license: Safe, Knox etc
     */
    public void installPendingAction(final String key, final ElmLicenseType elmLicenseType) {
        // That type's initial-activation flag picks first-time or update wording for the action.
        SamsungLicenseStorage storage = this.storage.get(elmLicenseType);
        pendingActionManager.add(
                createLicensePendingAction(key, storage.isInitialActivation()));
    }

    /**
     * Goes through getLicenseState, so it can run the revocation probe and persist REVOKED.
     */
    public boolean isElmLicenseActive(final ElmLicenseType type) {
        return getLicenseState(type) == LicenseState.ACTIVE;
    }

    public boolean isElmLicenseActive() {
        return isElmLicenseActive(ElmLicenseType.SAFE) || isElmLicenseActive(ElmLicenseType.KNOX);
    }

    /**
     * Reads the pending storage, not the active one.
     */
    protected boolean isLicensePreviouslyActivated() {
        return getPendingStorage().isInitialActivationCompleted();
    }

    /**
     * Callers lowercase the status first, so the comparison is case-insensitive.
     */
    protected boolean isLicenseStatusSuccessfullyActivated(final String statusString) {
        return LICENSE_STATUS_SUCCESS.equals(statusString);
    }

    /**
     * Agent upgrade event handler.
     */
    @Subscribe({@To("net.quaritor.mobicontrol.AGENT_UPGRADED")})
    public void onAgentUpgraded() {
        // Only older platform versions need the ELM license refreshed after an upgrade
        int androidVersion = buildInformation.getApiLevel();
        if (androidVersion < 18) {
            LOGGER.debug("Refresh ELM license");
            refreshElmLicense();
        }
    }

    /**
     * The result arrives later through onLicenseStatusChanged; meanwhile the activation action's
     * text changes to show the attempt is in progress.
     */
    public void onLicenseActivationRequest(final String rawLicense) {
        LOGGER.debug("Activating license");
        if (StringHelper.isNullOrEmpty(rawLicense)) {
            LOGGER.debug("Error: NULL license key");
        } else {
            licenseManager.activateLicense(rawLicense);
            setLicensePendingActionDescription(stringRetriever.getString(StringResource.PENDING_LICENSE_DESCRIPTION_ACTIVATION_IN_PROGRESS));
        }
        LOGGER.debug("Activation done");
    }

    /**
     * Sends a result-received notice except for the timeout destination, lowercases the status
     * with a fixed locale so "SUCCESS" matches, and words the message by the active type. The
     * code's message goes to DS as info on success or as error on failure; afterwards the license
     * manager is told activation finished and device info is sent.
     */
    public void onLicenseStatusChanged(final Message intent) {
        if (!"net.quaritor.mobicontrol.samsung.license.LICENSE_TIMEOUT_KNOX_NOT_SUPPORTED".equals(intent.getDestination())) {
            messageBus.sendMessage(Message.forDestination("net.quaritor.mobicontrol.samsung.license.LICENSE_REQUEST_RESULT_RECEIVED"));
        }

        final String statusString = intent.getExtraData().getString("com.samsung.android.knox.intent.extra.LICENSE_STATUS").toLowerCase(Locale.ENGLISH);
        final int reason = intent.getExtraData().getInt("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE");
        LOGGER.debug("Get license notification status: {}, error: {}", statusString, reason);
        String elmName = ELM_OR_BCK;
        if (getActiveStorage().getElmLicenseType() == ElmLicenseType.KNOX) {
            elmName = KNOX_ELM;
        }
        final String errorString = licenseStateMessageRetriever.getMessageForCode(reason, elmName);

        if (isLicenseStatusSuccessfullyActivated(statusString)) {
            handleLicenceSuccess(errorString);
        } else {
            handleLicenceFailure(errorString, reason);
        }
        licenseManager.onLicenseActivationFinished();
        messageBus.sendMessage(DeviceInfoRequest.SEND_DEVICEINFO.asMessage());
    }

    @Subscribe({@To("net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED")})
    public void onWifiStateChanged(final Message intent) {
        // Two separate retries can run: an existing pending action is executed after clearing the
        // flag, and a marked silent activation reuses the active storage's key.
        final SamsungLicenseStorage activeStorage = getActiveStorage();
        if (isConnectivityRestoredAndLicenseNotActive(intent)) {
            if (hasPendingAction()) {
                LOGGER.debug("Connectivity restored and license pending");

                activeStorage.setNetworkFailureFlag(false);

                startPendingAction();
            }
            if (activeStorage.isPendingSilentActivation()) {
                activateLicenseSilently(activeStorage);
            }
        }
    }

    /**
     * The pending type is read before clearing; e.g. pending KNOX with active SAFE leaves active
     * KNOX and no pending type.
     */
    public void updateLicenseMode() {
        final ElmLicenseType pendingLicenseTypeToMoveToActive = metaStorage.getPending();
        metaStorage.clearPending();
        metaStorage.setActive(pendingLicenseTypeToMoveToActive);
    }

    @Subscribe({@To("net.quaritor.mobicontrol.agentWipe")})
    public void wipe() {
        // Both types are cleaned whichever is active; metaStorage is left as is.
        storage.get(ElmLicenseType.SAFE).clean();
        storage.get(ElmLicenseType.KNOX).clean();
    }
}
