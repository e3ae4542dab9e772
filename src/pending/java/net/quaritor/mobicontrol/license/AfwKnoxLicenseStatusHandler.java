/*
 * Knox license status handler for AfW that, on top of the base handling, keeps the dormant ELM
 * module in step with the license result. Success runs the base success path and then re-enables
 * ELM if it is dormant. Permanent errors, and temporary errors before activation, take a different
 * path: they record a non-blocking failure state, delete the KLMS activation pending action and
 * disable ELM if it is not already dormant.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;

import context.AppContext;
import app.messagebus.MessageBus;
import app.pending.PendingActionType;

import ds.message.BusMessageFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class responsible for handling of KLMS license states for the AfW solution
 */
public class AfwKnoxLicenseStatusHandler extends KnoxLicenseStatusHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(AfwKnoxLicenseStatusHandler.class);

    private final KnoxPendingActionHandler knoxPendingActionHandler;

    private final DormantMdmHandler dormantMdmHandler;

    /**
     * Constructor
     *
     * @param context                  Application context
     * @param messageFactory           {@link BusMessageFactory}
     * @param messageBus               Message bus
     * @param storage                  {@link KnoxLicenseStorage}
     * @param knoxPendingActionHandler {@link KnoxPendingActionHandler}
     */
    @Inject
    public AfwKnoxLicenseStatusHandler(final AppContext context,
                                       final BusMessageFactory messageFactory,
                                       final MessageBus messageBus,
                                       final KnoxLicenseStorage storage,
                                       final KnoxPendingActionHandler knoxPendingActionHandler,
                                       final KnoxLicenseStateMessageRetriever messageRetriever,
                                       final DormantMdmHandler dormantMdmHandler) {
        // The pending action handler is passed to the base class and also kept here, because
        // handlePermanentError uses it to delete the activation action.
        super(context, messageFactory, messageBus, storage, knoxPendingActionHandler, messageRetriever);
        this.knoxPendingActionHandler = knoxPendingActionHandler;
        this.dormantMdmHandler = dormantMdmHandler;
    }

    @Override
    protected void handleLicenceSuccess(final String licenseKey) {
        super.handleLicenceSuccess(licenseKey);
        // Runs after the base success handling. DormantMdmHandler enables ELM, resets and restarts
        // the agent only when ELM is dormant.
        dormantMdmHandler.handleDormantMdmOnLicenseSuccess();
    }

    @Override
    protected void handlePermanentError(final int errorCode) {
        LOGGER.debug("Ignoring activation failure since Knox is optional on AfW");
        // Error code 601 stores DECLINED; any other code, for example 600, stores FAILED_OPTIONAL.
        if (errorCode == 601) {
            getStorage().setLicenseState(KnoxLicenseState.DECLINED);
        } else {
            getStorage().setLicenseState(KnoxLicenseState.FAILED_OPTIONAL);
        }
        knoxPendingActionHandler.deletePendingAction(PendingActionType.KLMS_ACTIVATE_LICENSE);
        // DormantMdmHandler disables ELM and restarts the agent only when ELM is not already
        // dormant; otherwise the call does nothing.
        dormantMdmHandler.handleDormantMdmOnLicenseError();

    }

    @Override
    protected void handleTemporaryErrorBeforeActivation(final int errorCode) {
        // Need to handle same as the permanent error case in AfW
        handlePermanentError(errorCode);
    }
}
