/*
 * ELM license state processor for AfW that treats ELM as optional. On failure it records DECLINED
 * or FAILED_OPTIONAL in the pending license storage instead of blocking, clears the activation
 * pending action and lets DormantMdmHandler disable ELM. On success it runs the base handling and
 * then lets DormantMdmHandler re-enable a dormant ELM. It subscribes to the Knox license status
 * broadcast and a license-timeout message, and passes both to the base handler.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;
import com.samsung.android.knox.EnterpriseDeviceManager;

import context.AppContext;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingActionManager;
import app.settings.SettingsStorage;
import strings.StringRetriever;
import app.util2.BuildInformation;

import ds.message.BusMessageFactory;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class responsible for handling of ELM license states within the solution
 */
@Subscriber
class AfwSamsungLicenseStateProcessor extends SamsungLicenseStateProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(AfwSamsungLicenseStateProcessor.class);

    private final DormantMdmHandler dormantMdmHandler;

    @Inject
    AfwSamsungLicenseStateProcessor(final SamsungLicenseManager licenseManager,
                                           final PendingActionManager pendingActionManager,
                                           final SamsungLicenseStorageProvider pendingStorageProvider,
                                           final SamsungElmMetaStorage storage,
                                           final MessageBus messageBus,
                                           final EnterpriseDeviceManager enterpriseDeviceManager,
                                           final DeviceAdministrationManager deviceAdministrationManager,
                                           final AppContext context,
                                           final SettingsStorage settingsStorage,
                                           final DormantMdmHandler dormantMdmHandler,
                                           final LicenseStateMessageRetriever messageRetriever,
                                           final BuildInformation buildInformation,
                                           final BusMessageFactory messageFactory,
                                           final StringRetriever stringRetriever) {
        super(licenseManager,
                pendingActionManager,
                pendingStorageProvider,
                storage,
                messageBus,
                enterpriseDeviceManager,
                deviceAdministrationManager,
                context,
                settingsStorage,
                messageRetriever,
                buildInformation,
                messageFactory,
                stringRetriever);
        // Only this collaborator is kept locally; every other dependency is handed to the base
        // constructor.
        this.dormantMdmHandler = dormantMdmHandler;
    }

    /**
     * Handles ELM license success event.
     *
     * @param ignored License key passed on to the base handler
     */
    @Override
    protected void handleLicenceSuccess(final String ignored) {
        // Base success handling runs before the dormant check. DormantMdmHandler then enables ELM,
        // resets the configuration and restarts the agent, but only if ELM is dormant.
        super.handleLicenceSuccess(ignored);
        dormantMdmHandler.handleDormantMdmOnLicenseSuccess();
    }

    /**
     * Handles a permanent ELM license activation error.
     *
     */
    @Override
    protected void handlePermanentError(final int errorCode) {
        // on AfW ELM is optional. So it should not fail activation
        LOGGER.debug("Ignoring activation failure since ELM is optional on AfW");
        // The chosen state goes into the storage from getPendingStorage(). Error code 601 maps to
        // DECLINED, and any other code, for example 602, maps to FAILED_OPTIONAL.
        final SamsungLicenseStorage pendingStorage = getPendingStorage();
        if (errorCode == 601) {
            pendingStorage.setLicenseState(LicenseState.DECLINED);
        } else {
            pendingStorage.setLicenseState(LicenseState.FAILED_OPTIONAL);
        }
        // The activation pending action is cleared before DormantMdmHandler runs, and that handler
        // may restart the agent.
        clearLicenseActivationPendingAction();
        // Disables ELM and restarts the agent only when ELM is not already dormant; otherwise this
        // call has no effect.
        dormantMdmHandler.handleDormantMdmOnLicenseError();
    }

    @Override
    protected void handleTemporaryErrorBeforeActivation(final int errorCode) {
        // A temporary error before activation takes the same path, so code 601 still maps to
        // DECLINED and the pending action is still cleared.
        handlePermanentError(errorCode);
    }

    /**
     * {@inheritDoc}
     */
    @Subscriptions({@Subscription("com.samsung.android.knox.intent.action.LICENSE_STATUS"),
            @Subscription("net.quaritor.mobicontrol.samsung.license.LICENSE_TIMEOUT_KNOX_NOT_SUPPORTED")})
    @Override
    public void onLicenseStatusChanged(final Message2 message) {
        // The override only adds the two subscriptions; processing is left to the base
        // implementation.
        super.onLicenseStatusChanged(message);
    }

}
