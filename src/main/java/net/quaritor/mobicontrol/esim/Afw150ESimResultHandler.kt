/*
 * Delivers eSIM operation results to listeners, waiting first for a late callback result when an
 * operation is still pending. onProfileResult pushes callback results into a shared flow from the
 * app scope. For a WaitingForCallbackResult, handleResult records the current embedded
 * subscriptions, then waits until a matching result arrives or the timeout passes. It then passes
 * the final result to dispatchResult, which notifies the listeners.
 */
package net.quaritor.mobicontrol.esim

import android.annotation.SuppressLint
import app.catalog.provider.CatalogSource
import app.esim.ESimActivationCallback
import app.esim.ESimCommand
import app.esim.ESimOperationObserver
import app.esim.ESimProfileListener
import app.esim.ESimResultHandler
import app.esim.EmbeddedSubscriptionsManager
import util.isTrue
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal open class Afw150ESimResultHandler @Inject constructor(
    private val embeddedSubscriptionsManager: EmbeddedSubscriptionsManager,
    private val eSimOperationsStateChangeListener: ESimOperationObserver,
    private val eSimResolvableErrorUserActionHandler: ESimActivationCallback,
    private val eSimCallbackResultHandler: ESimProfileListener,
    @Named("default-esim-timeout") private val timeoutMillis: Long,
    private val appScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
) : ESimResultHandler {

    /**
     * No replay or buffer: a value emitted with no collector is dropped, and otherwise emit
     * suspends until collectors take it.
     */
    private val resultFlow = MutableSharedFlow<ESimOperationResult>()

    override fun onProfileResult(result: ESimOperationResult) {
        // Launched so the caller returns at once while the coroutine waits for a collector,
        // running on the context that dispatcherProvider gives.
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            // Wait for a collector so the result is not dropped by the shared flow
            resultFlow.subscriptionCount.first { it >= 1 }
            resultFlow.emit(result)
        }
    }

    override suspend fun handleResult(operationResult: ESimOperationResult, enablePending: Boolean) {
        // Results that are not waiting for a callback skip the wait and go straight to the
        // listeners.
        if (operationResult.result !is SubscriptionResult.WaitingForCallbackResult) {
            dispatchResult(operationResult, enablePending)
            return
        }
        // Recorded before waiting so onProfilesChanged can compare the subscriptions from before
        // the callback with the result that arrived.
        val previously = embeddedSubscriptionsManager.embeddedSubscriptions
        val resultOrNull = awaitCallbackResult(operationResult.esimCommand, operationResult.activationCodeValue)
        val nonNullResult = if (resultOrNull != null) {
            eSimCallbackResultHandler.onProfilesChanged(resultOrNull, previously)
            resultOrNull
        } else {
            LOG.error(
                "Failed to complete {} eSIM for activation code: {} on time",
                operationResult.esimCommand.actionName,
                operationResult.activationCodeValue
            )
            ESimOperationResult(
                operationResult.esimCommand,
                operationResult.activationCodeValue,
                SubscriptionResult.Failure("${operationResult.esimCommand.actionName} eSIM failed with timeout"),
                false
            )
        }
        dispatchResult(nonNullResult, enablePending)
    }

    @SuppressLint("KotlinNonNullAssertionOperator")
    open fun dispatchResult(operationResult: ESimOperationResult, enablePending: Boolean) {
        val activationCode = operationResult.activationCodeValue
        // The resolvable-error callback fires only when an activation code exists; a null
        // switchAfterDownloadRequestedOrNull is passed as false through isTrue.
        if (operationResult.result is SubscriptionResult.WaitingUserToResolveError && activationCode != null) {
            val resolvableErrorResult = operationResult.result as SubscriptionResult.WaitingUserToResolveError
            eSimResolvableErrorUserActionHandler.onActivationResult(
                activationCode,
                resolvableErrorResult.switchAfterDownloadRequestedOrNull.isTrue()
            )
        }
        // Runs for every result, after the resolvable-error callback when that one fires.
        eSimOperationsStateChangeListener.onProfileReady(operationResult)
    }

    private suspend fun awaitCallbackResult(
        eSimCommand: ESimCommand,
        activationCode: String?,
    ): ESimOperationResult? {
        LOG.debug("Start waiting {} eSIM for activation code: {}", eSimCommand.actionName, activationCode)
        // Yields null once timeoutMillis passes with no match, and handleResult turns that null
        // into a timeout Failure.
        return withTimeoutOrNull(timeoutMillis) {
            // Takes the first result with the same command whose activation code is equal or null;
            // a waiter for "A" accepts (cmd, "A") or (cmd, null) but skips (cmd, "B").
            resultFlow.first { operationResult ->
                operationResult.esimCommand == eSimCommand &&
                        (operationResult.activationCodeValue == activationCode || operationResult.activationCodeValue == null)
            }
        }
    }

    companion object {
        val LOG: Logger = LoggerFactory.getLogger(Afw150ESimResultHandler::class.java)
    }
}
