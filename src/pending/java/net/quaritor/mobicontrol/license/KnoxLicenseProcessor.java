/*
 * Drives Knox license activation from three sources: direct calls, an APPLY bus message that
 * carries ID, key and KPE flag, and network-change broadcasts that retry a stalled activation.
 * Each path first records the license details in KnoxLicenseStorage. It then does one of three
 * things: reports success at once for an offline activation, queues pending actions through
 * LicensePendingActionHelper, or activates silently through KnoxLicenseManager. Status broadcasts
 * go to KnoxLicenseStatusHandler, which updates the stored state, and this class reads that state
 * to decide whether a retry is still needed.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;

import app.util2.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.messagebus.Subscriptions;

@Subscriber
public class KnoxLicenseProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(KnoxLicenseProcessor.class);
    private static final String LICENSE_STATUS_SUCCESS = "success";

    private final KnoxLicenseManager licenseManager;
    private final KnoxLicenseStorage storage;
    private final MessageBus messageBus;
    private final KnoxLicenseStatusHandler knoxLicenseStatusHandler;
    private final LicensePendingActionHelper licensePendingActionHelper;

    @Inject
    public KnoxLicenseProcessor(
            final KnoxLicenseManager licenseManager,
            final KnoxLicenseStorage storage,
            final MessageBus messageBus,
            final KnoxLicenseStatusHandler knoxLicenseStatusHandler,
            final LicensePendingActionHelper licensePendingActionHelper) {
        this.licenseManager = licenseManager;
        this.storage = storage;
        this.messageBus = messageBus;
        this.knoxLicenseStatusHandler = knoxLicenseStatusHandler;
        this.licensePendingActionHelper = licensePendingActionHelper;
    }

    /**
     * isKlatLicence selects the KPE path. When it is false, any queued KLMS activate action is
     * dropped before the new details overwrite the stored ones.
     */
    public void activateLicence(final String licenceId, final String key, final boolean isKlatLicence) {
        LOGGER.debug("Started {} license activation", isKlatLicence ? "KPE" : "KLMS");
        if (!isKlatLicence) {
            licensePendingActionHelper.deletePendingActions();
        }
        // Details are stored before any branch, because activateLicenseSilently and the network
        // retry path read the key and KPE flag back from storage rather than taking them as
        // arguments.
        storage.setLicenseState(KnoxLicenseState.PENDING);
        storage.setLicenseId(licenceId);
        storage.storeKey(key);
        storage.setIsKpeActivation(isKlatLicence);
        // With offline activation no request is made. Instead a success status is broadcast, and
        // onLicenseStatusChanged handles it like a real one, which moves the state from PENDING to
        // ACTIVE.
        if (storage.isOfflineActivated()) {
            LOGGER.debug("License was activated offline");
            sendLicenceActivatedMessage();
            return;
        }
        final boolean pendingActionsAdded = licensePendingActionHelper.addPendingActions(licenceId, key, storage.isInitialActivation(), isKlatLicence);
        // The pending-silent flag is set before the immediate attempt. activateLicenseSilently
        // clears it again whenever the key is non-empty, so it stays set only when there was no
        // key to use.
        if (!pendingActionsAdded) {
            storage.setPendingSilentActivation(true);
            activateLicenseSilently();
        }
    }


    /**
     * Takes the key and KPE flag from storage, so they must be stored first. An empty key only
     * logs. Otherwise the network-failure and pending-silent flags are cleared before the request,
     * and a later failure status may set them again through KnoxLicenseStatusHandler.
     */
    public void activateLicenseSilently() {
        final String licenceKey = storage.getKey();
        final boolean isKlatLicense = storage.isKpeActivation();

        LOGGER.debug("Activating Knox license silently");
        if (StringUtils.isEmpty(licenceKey)) {
            LOGGER.debug("Error: NULL Knox license key");
        } else {
            storage.setNetworkFailureFlag(false);
            storage.setPendingSilentActivation(false);
            // KPE keeps its pending actions and marks them in progress. KLMS deletes them as soon
            // as the request has been made.
            if (isKlatLicense) {
                licenseManager.activateKpeLicense(licenceKey);
                licensePendingActionHelper.updateActivationInProgress();
            } else {
                licenseManager.activateKlmLicense(licenceKey);
                licensePendingActionHelper.deletePendingActions();
            }
        }
        LOGGER.debug("Activation Knox done");
    }

    public void deletePendingActions() {
        licensePendingActionHelper.deletePendingActions();
    }

    public boolean isKnoxLicenseActive() {
        return storage.getLicenseState() == KnoxLicenseState.ACTIVE;
    }

    /**
     * ID, key and KPE flag are stored even when the key is empty, so an empty key in the message
     * replaces any key stored before; activation then runs only for a non-empty key.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.samsung.klms.license.APPLY"))
    public void onLicenseActivationRequest(final Message2 message) {
        LOGGER.debug("Activating Knox license");

        final String licenseId = message.getBundle().getString("knox-license-id");
        storage.setLicenseId(licenseId);

        final String licenseKey = message.getBundle().getString("knox-license-key");
        storage.storeKey(licenseKey);

        final boolean isKlatLicense = message.getBundle().getBoolean("is-kpe-license");
        storage.setIsKpeActivation(isKlatLicense);

        if (StringUtils.isEmpty(licenseKey)) {
            LOGGER.debug("Error: NULL Knox license key");
        } else {
            activateLicenseSilently();
        }

        LOGGER.debug("Activation Knox done");
    }

    /**
     * Handles the license status changed event.
     *
     * @param message license status message
     */
    @Subscriptions(@Subscription("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS"))
    public void onLicenseStatusChanged(final Message2 message) {
        final MessageBundle bundle = message.getBundle();
        // A status message without extras is ignored and leaves the stored state unchanged.
        if (bundle.isEmpty()) {
            LOGGER.warn("No extras in message");
            return;
        }
        // For KPE activations the manager is told to finish before the status is interpreted; KLMS
        // statuses go straight to the handler.
        if (storage.isKpeActivation()) {
            licenseManager.finishKpeLicenseActivation();
        }

        knoxLicenseStatusHandler.handleLicenseStatus(bundle);
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED"))
    public void onNetworkStateChanged(final Message2 message) {
        // Retries only when the network comes back while a network failure or silent activation is
        // recorded and the license is not ACTIVE. Queued actions start first, then the silent path
        // runs if its flag is still set.
        if (isConnectivityRestoredAndLicenseNotActive(message)) {
            LOGGER.debug("Connectivity restored and license pending");
            licensePendingActionHelper.startPendingActions();
            if (storage.isPendingSilentActivation()) {
                activateLicenseSilently();
            }
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() {
        // Clears both the stored key and the whole license settings group.
        storage.clean();
    }

    /**
     * noConnectivity defaults to false, so a network message without that extra counts as
     * restored. Example: network-failure flag true, state PENDING and no extra give true; the same
     * with state ACTIVE gives false.
     */
    private boolean isConnectivityRestoredAndLicenseNotActive(final Message2 message) {
        return (storage.isNetworkFailureFlagSet()
                || storage.isPendingSilentActivation())
                && storage.getLicenseState() != KnoxLicenseState.ACTIVE
                && !message
                .getBundle()
                .getBoolean("noConnectivity", false);
    }

    /**
     * Fills in the same extras that KnoxLicenseStatusHandler.handleLicenseStatus reads: error code
     * 0 picks the code-0 message text, and the status "success" selects the success branch.
     */
    private void sendLicenceActivatedMessage() {
        // report a successful activation as a license status message
        final MessageBundle bundle = new MessageBundle();
        bundle.putInt("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", 0);
        bundle.putString("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS", LICENSE_STATUS_SUCCESS);
        messageBus.broadcast(Message2.create("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS", null, bundle));
    }
}
