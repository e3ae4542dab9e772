/*
 * Resolvable-error handler that reports eSIM results through Afw150ESimResolvableErrorHandler,
 * with one exception: a download that succeeded while isSwitchAfterDownload() is true. In that
 * case it hands the activation code to the EsimStatusListener via onDeactivated. If there is no
 * code, it reports an ADD_ESIM failure to the ESimOperationObserver instead. The constructor
 * passes every collaborator except the EsimStatusListener to the superclass, and keeps its own
 * references to the listener and observer that publishResult uses.
 */
package net.quaritor.mobicontrol.esim;

import android.content.Context;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;
import app.catalog.provider.TimedMutex;
import app.esim.ESimCommand;
import app.esim.EmbeddedSubscriptionsManager;
import app.esim.ESimOperationObserver;
import app.esim.ESimProfileListener;
import app.esim.EsimStatusListener;
import app.pending.PendingActionManager;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ESimErrorResolutionHandler extends Afw150ESimResolvableErrorHandler {
    public static final Companion Companion = new Companion();
    private static final Logger logger = LoggerFactory.getLogger(ESimErrorResolutionHandler.class);
    private final EsimStatusListener eSimUserActionHandler;
    private final ESimOperationObserver stateChangeListener;
    private final long timeoutMillis;
    private final PendingActionManager pendingActionManager;

    @Inject
    public ESimErrorResolutionHandler(Context context,
                                      ESimProfileListener eSimCallbackResultHandler,
                                      EmbeddedSubscriptionsManager embeddedSubscriptionsManager,
                                      ReceiverRegistrar broadcastReceiverRegistrar,
                                      PendingActionManager pendingActionManager,
                                      EsimStatusListener eSimUserActionHandler,
                                      TimedMutex ongoingOperationMutex,
                                      @Named("default-esim-timeout") long timeoutMillis,
                                      ESimOperationObserver eSimOperationsStateChangeListener) {
        // The superclass receives the same timeout and observer that are stored below; the
        // EsimStatusListener is the one dependency it does not get.
        super(context, pendingActionManager, eSimCallbackResultHandler, embeddedSubscriptionsManager, eSimOperationsStateChangeListener, ongoingOperationMutex, timeoutMillis, broadcastReceiverRegistrar);
        this.pendingActionManager = pendingActionManager;
        this.eSimUserActionHandler = eSimUserActionHandler;
        this.timeoutMillis = timeoutMillis;
        this.stateChangeListener = eSimOperationsStateChangeListener;
    }

    @Override
    protected boolean shouldSwitchAfterDownload() {
        // Fixed answer for the superclass hook, so this handler never asks for a switch after
        // download through it.
        return false;
    }

    @Override
    protected void publishResult(ESimOperationResult operationResult) {
        // Only a Success result can take the manual-enable path; Failure and every waiting state
        // fall through to the superclass.
        boolean isOperationSuccessful = operationResult.getResult() instanceof SubscriptionResult.Success;
        if (isOperationSuccessful && isSwitchAfterDownload()) {
            String activationCode = getActivationCode();
            if (activationCode != null) {
                // The success itself is not published here; the listener takes over the flow using
                // the activation code.
                this.eSimUserActionHandler.onDeactivated(activationCode);
            } else {
                logger.error("Cannot request to enable eSIM manually in Settings due to activation code is null");
                // Without a code the listener cannot be called, so an ADD_ESIM Failure with no
                // code and no pending action is published in place of the original success.
                this.stateChangeListener.onProfileReady(new ESimOperationResult(ESimCommand.ADD_ESIM,
                        null,
                        new SubscriptionResult.Failure("Internal error"),
                        false));
            }
        } else {
            super.publishResult(operationResult);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
