/*
 * Interprets Knox license status bundles and turns them into stored license state, server log
 * messages and pending-action changes. handleLicenseStatus, called by KnoxLicenseProcessor,
 * chooses success or failure by the status string and always ends by requesting device info. KLMS
 * failures clear the key and take the state from the error code. KPE failures are sorted into
 * temporary and permanent by code sets that depend on whether the initial activation is still in
 * progress. Temporary errors keep or requeue the activation; permanent ones either unenroll the
 * device or mark the license failed or revoked.
 */
package net.quaritor.mobicontrol.license;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import app.util2.StringUtils;

import ds.message.BusMessageFactory;
import ds.message.LogLevel;

import app.control.MessageType;

import java.util.Locale;
import java.util.Set;

import app.pending.PendingActionType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.Subscriptions;

import comm.messages.LogEventType;

import ui.ToastDisplay;

/**
 * Knox license status broadcast handler.
 */
@Subscriber
public class KnoxLicenseStatusHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(KnoxLicenseStatusHandler.class);
    private static final String LICENSE_STATUS_SUCCESS = "success";
    /**
     * Codes that are retryable while isInitialActivation is true. Code 601 becomes retryable only
     * once that flag reads false.
     */
    private static final Set<Integer> INITIAL_TEMPORARY_ERRORS = Sets.newHashSet(
            301,
            401,
            501,
            502);
    private static final Set<Integer> SUBSEQUENT_TEMPORARY_ERRORS = Sets.newHashSet(
            301,
            401,
            501,
            502,
            601);
    /**
     * Temporary codes that also show a toast and set the network-failure flag, which lets
     * KnoxLicenseProcessor retry when connectivity returns.
     */
    private static final Set<Integer> NETWORK_ERRORS = Sets.newHashSet(
            501,
            502);

    private final KnoxLicenseStorage storage;
    private final BusMessageFactory dsMessageMaker;
    private final ToastDisplay toastDisplay;
    private final MessageBus messageBus;
    private final KnoxPendingActionHandler knoxPendingActionHandler;
    private final KnoxLicenseStateMessageRetriever knoxLicenseStateMessageRetriever;

    @Inject
    public KnoxLicenseStatusHandler(final ToastDisplay toastDisplay,
                                    final BusMessageFactory dsMessageMaker,
                                    final MessageBus messageBus,
                                    final KnoxLicenseStorage storage,
                                    final KnoxPendingActionHandler knoxPendingActionHandler,
                                    final KnoxLicenseStateMessageRetriever knoxLicenseStateMessageRetriever) {
        this.storage = storage;
        this.dsMessageMaker = dsMessageMaker;
        this.toastDisplay = toastDisplay;
        this.messageBus = messageBus;
        this.knoxPendingActionHandler = knoxPendingActionHandler;
        this.knoxLicenseStateMessageRetriever = knoxLicenseStateMessageRetriever;
    }

    KnoxLicenseStorage getStorage() {
        return storage;
    }

    protected void handleLicenceSuccess(final String message) {
        // For KPE, both the activate and the invalid-license pending actions are dropped on every
        // success, including repeats.
        if (storage.isKpeActivation()) {
            knoxPendingActionHandler.deletePendingAction(PendingActionType.KLMS_ACTIVATE_LICENSE);
            knoxPendingActionHandler.deletePendingAction(PendingActionType.KLMS_INVALID_LICENSE);
        }

        // The state is written and READY is sent only on the change to ACTIVE, so a repeated
        // success does not resend READY. The info log message is sent every time.
        if (storage.getLicenseState() != KnoxLicenseState.ACTIVE) {
            storage.setLicenseState(KnoxLicenseState.ACTIVE);
            if (storage.isKpeActivation()) {
                storage.setNetworkFailureFlag(false);
            }
            messageBus.sendAction("net.quaritor.mobicontrol.samsung.klms.license.READY");
        }
        messageBus.sendMessage(dsMessageMaker.createMessageWithLevel(message, LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
    }

    private void handleActivationFailure(final String message, final int errorCode) {
        LOGGER.debug("Knox License failed with {}", message);
        messageBus.sendMessage(dsMessageMaker.createMessageWithLevel(message, LogEventType.DEVICE_ERROR, LogLevel.ERROR));

        if (storage.isKpeActivation()) {
            boolean isTemporaryFailure;
            // Example: code 601 during the initial activation is not in INITIAL_TEMPORARY_ERRORS,
            // so it is permanent and leads to unenrollment; the same code later is temporary.
            if (storage.isInitialActivation()) {
                isTemporaryFailure = INITIAL_TEMPORARY_ERRORS.contains(errorCode);
            } else {
                isTemporaryFailure = SUBSEQUENT_TEMPORARY_ERRORS.contains(errorCode);
            }
            if (isTemporaryFailure) {
                handleTemporaryError(errorCode);
            } else {
                handlePermanentError(errorCode);
            }
        } else {
            // Clearing the key means any later silent activation finds an empty key and does
            // nothing until a new key is stored.
            storage.storeKey("");
            storage.setLicenseState(KnoxLicenseState.fromErrorCode(errorCode));
        }
    }

    public void handleLicenseStatus(final MessageBundle msgBundle) {
        // Lower-casing with a fixed locale makes the comparison with "success" case-insensitive,
        // whatever the device language.
        final String status = msgBundle
                .getString("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS")
                .toLowerCase(Locale.ENGLISH);
        final int errorCode = msgBundle.getInt("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE");
        LOGGER.debug("Get Knox license notification status: {}, error: {}", status, errorCode);
        // The text is looked up before branching, so both the success and failure logs carry the
        // message for this code.
        final String message = knoxLicenseStateMessageRetriever.getMessageForCode(errorCode);

        if (LICENSE_STATUS_SUCCESS.equals(status)) {
            handleLicenceSuccess(message);
        } else {
            handleActivationFailure(message, errorCode);
        }
        // Device info is requested after every status, whatever the outcome.
        messageBus.sendMessage(MessageType.SEND_DEVICEINFO.asMessage());
    }

    /**
     * Cleans the license storage after an agent upgrade if a pending action has no key.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.AGENT_UPGRADED"))
    public void onAgentUpgraded() {
        LOGGER.debug("agent upgraded hasPendingAction {} keyIsEmpty {}",
                knoxPendingActionHandler.hasPendingAction(),
                StringUtils.isEmpty(storage.getKey()));
        // Cleanup needs both conditions: a pending action that still has a stored key is kept so
        // it can run.
        if (knoxPendingActionHandler.hasPendingAction() && StringUtils.isEmpty(storage.getKey())) {
            LOGGER.debug("Clean the license storage and delete the pending action");
            storage.clean();
            knoxPendingActionHandler.deletePendingAction(PendingActionType.KLMS_ACTIVATE_LICENSE);
        }
    }

    protected void handleTemporaryError(final int errorCode) {
        if (NETWORK_ERRORS.contains(errorCode)) {
            toastDisplay.show();
            storage.setNetworkFailureFlag(true);
        }
        // The previous state is read before FAILED_TEMPORARY overwrites it, so a license that was
        // ACTIVE when the error arrived still counts as previously activated.
        final KnoxLicenseState previousLicenseState = storage.getLicenseState();
        storage.setLicenseState(KnoxLicenseState.FAILED_TEMPORARY);

        LOGGER.debug("Temporary failure Previous LicenseState {}", previousLicenseState);

        // Previously activated means the initial activation completed or the state was ACTIVE just
        // now. In that case a stored key schedules a silent retry, and a missing key clears all
        // license data.
        if (isLicensePreviouslyActivated() || previousLicenseState == KnoxLicenseState.ACTIVE) {
            if (StringUtils.isEmpty(storage.getKey())) {
                LOGGER.debug("License was previously activated but key is empty");
                storage.clean();
                knoxPendingActionHandler.deletePendingAction(PendingActionType.KLMS_ACTIVATE_LICENSE);
            } else {
                LOGGER.debug("License was previously activated, set silent activation pending");
                storage.setPendingSilentActivation(true);
            }
        } else {
            handleTemporaryErrorBeforeActivation(errorCode);
        }
    }

    /**
     * Runs when no activation has succeeded yet. An empty key leaves nothing to retry, so storage
     * and the activate action are cleared; otherwise the activation is requeued.
     */
    protected void handleTemporaryErrorBeforeActivation(final int errorCode) {
        if (StringUtils.isEmpty(storage.getKey())) {
            LOGGER.debug("Temporary failure before activation, key is empty");
            storage.clean();
            knoxPendingActionHandler.deletePendingAction(PendingActionType.KLMS_ACTIVATE_LICENSE);

        } else {
            // The activation is requeued only when a license ID is stored; without one nothing is
            // added, and the state stays FAILED_TEMPORARY.
            final Optional<String> licenseId = storage.getLicenseId();
            if (licenseId.isPresent()) {
                LOGGER.debug("Temporary failure before activation, adding to pending action");
                knoxPendingActionHandler.addPendingAction(
                        licenseId.get(),
                        storage.getKey(),
                        storage.isKpeActivation(),
                        storage.isInitialActivation());
            }
        }
    }

    protected void handlePermanentError(final int errorCode) {
        LOGGER.debug("Permanent failure");

        // During the initial activation the device is asked to send info and unenroll. Later
        // failures keep enrollment and instead replace the activate action with a failed-KPE
        // pending action.
        if (storage.isInitialActivation()) {
            storage.setLicenseState(KnoxLicenseState.FAILED_PERMANENT);
            messageBus.sendMessage(MessageType.SEND_DEVICE_INFO_AND_UNENROLL.asMessage());
        } else {
            // Example: code 203 after the initial activation gives REVOKED; code 301 never reaches
            // here then, because it is temporary.
            if (errorCode == 203) {
                storage.setLicenseState(KnoxLicenseState.REVOKED);
            } else {
                storage.setLicenseState(KnoxLicenseState.FAILED_PERMANENT);
            }
            knoxPendingActionHandler.deletePendingAction(PendingActionType.KLMS_ACTIVATE_LICENSE);
            knoxPendingActionHandler.createFailedKpeLicensePendingAction();
        }
    }

    protected boolean isLicensePreviouslyActivated() {
        return storage.isInitialActivationCompleted();
    }
}
