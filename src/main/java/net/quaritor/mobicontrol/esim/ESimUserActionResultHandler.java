/*
 * Result handler that intercepts two outcomes before Afw150ESimResultHandler dispatches them. A
 * successful ADD_ESIM whose pending-action flag is set goes to EsimStatusListener.onDeactivated,
 * and a failed REMOVE_ESIM that did not arrive through a callback goes to onActivated; both are
 * keyed by activation code. When the code is missing, a Failure copy of the result is sent to the
 * ESimOperationObserver instead. All other results reach the superclass unchanged.
 */
package net.quaritor.mobicontrol.esim;

import app.catalog.provider.CatalogSource;
import app.esim.ESimActivationCallback;
import app.esim.ESimCommand;
import app.esim.EmbeddedSubscriptionsManager;
import app.esim.ESimOperationObserver;
import app.esim.ESimProfileListener;
import app.esim.EsimStatusListener;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlinx.coroutines.CoroutineScope;

public final class ESimUserActionResultHandler extends Afw150ESimResultHandler {
    public static final Companion Companion = new Companion();
    private static final Logger logger = LoggerFactory.getLogger(ESimUserActionResultHandler.class);
    private final EsimStatusListener userActionHandler;
    private final ESimOperationObserver stateChangeListener;
    private final long timeoutMillis;

    @Inject
    public ESimUserActionResultHandler(EmbeddedSubscriptionsManager subscriptionsManager,
                                       ESimProfileListener eSimCallbackResultHandler,
                                       ESimActivationCallback eSimResolvableErrorUserActionHandler,
                                       CoroutineScope appScope,
                                       CatalogSource dispatcherProvider,
                                       ESimOperationObserver eSimOperationsStateChangeListener,
                                       EsimStatusListener eSimUserActionHandler,
                                       @Named("default-esim-timeout") long timeoutMillis) {
        // The superclass receives the same observer and timeout that are kept here; the
        // EsimStatusListener stays with this class only.
        super(subscriptionsManager, eSimOperationsStateChangeListener, eSimResolvableErrorUserActionHandler,
                eSimCallbackResultHandler, timeoutMillis, appScope, dispatcherProvider);
        this.stateChangeListener = eSimOperationsStateChangeListener;
        this.userActionHandler = eSimUserActionHandler;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void dispatchResult(ESimOperationResult operationResult, boolean invokedFromCallback) {
        boolean success = operationResult.getResult() instanceof SubscriptionResult.Success;
        boolean userPendingActionEnabled = operationResult.isPendingActionEnabled();
        // All three conditions must hold; a success without the flag falls through to the later
        // checks and ends in the superclass.
        if (operationResult.getEsimCommand() == ESimCommand.ADD_ESIM && success && userPendingActionEnabled) {
            String activationCode = operationResult.getActivationCodeValue();
            if (activationCode != null) {
                this.userActionHandler.onDeactivated(activationCode);
            } else {
                // Mask 11 keeps the original command, activation code and pending flag and swaps
                // only the result for a Failure, so the observer can still see which operation
                // could not continue.
                this.stateChangeListener.onProfileReady(ESimOperationResult.copy$default(operationResult, null, null, new SubscriptionResult.Failure("Failed to start User pending action"), false, 11, null));
            }
        } else if (operationResult.getEsimCommand() == ESimCommand.REMOVE_ESIM
                && operationResult.getResult() instanceof SubscriptionResult.Failure
                && !invokedFromCallback) {
            // Reached only for a REMOVE_ESIM Failure with invokedFromCallback false; the same
            // Failure delivered by the callback goes to the superclass instead.
            String activationCode = operationResult.getActivationCodeValue();
            if (activationCode != null) {
                this.userActionHandler.onActivated(activationCode);
            } else {
                logger.error("Cannot complete eSIM operation with User interaction, activation code = null");
                this.stateChangeListener.onProfileReady(ESimOperationResult.copy$default(operationResult, null, null, new SubscriptionResult.Failure("Failed to start User pending action"), false, 11, null));
            }
        } else {
            // Waiting states, other commands and callback-delivered removal failures all use the
            // superclass dispatch.
            super.dispatchResult(operationResult, invokedFromCallback);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Exposes this class's private logger through the Companion.
         */
        public final Logger getLogger() {
            return logger;
        }
    }
}
