/*
 * Turns eSIM operations that need a manual user step into pending user actions, and reports their
 * outcome to an ESimOperationObserver. The EsimStatusListener callbacks look up the activation
 * code's subscription id in EsimStorage and check it against the embedded subscriptions. They then
 * either report a result at once or add an ESIM_REMOVE or ESIM_ENABLE pending action whose id is
 * the activation code. The stored pending actions are rechecked once at construction and on every
 * embedded-subscription change event; each action whose condition is met is deleted and its final
 * result reported. The activation code is the key shared by storage, pending actions and reported
 * results.
 */
package net.quaritor.mobicontrol.esim

import android.content.Context
import app.catalog.provider.CatalogSource
import app.esim.EmbeddedSubscriptionsManager
import app.esim.ESimCommand
import app.esim.ESimOperationObserver
import app.esim.EsimStatusListener
import app.esim.EsimStorage
import app.pending.PendingAction
import app.pending.PendingActionManager
import app.pending.PendingActionType
import net.quaritor.mobicontrol.core.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import javax.inject.Inject

/**
 * Construction has side effects: it starts collecting subscription change events in appScope and
 * runs a full pending-action pass immediately, so an exception from that first pass, such as from
 * a pending action with a null id, escapes the constructor.
 */
class ESimActionHandler @Inject constructor(
    private val context: Context,
    private val subscriptionsManager: EmbeddedSubscriptionsManager,
    private val eSimStorage: EsimStorage,
    private val pendingActionManager: PendingActionManager,
    private val stateChangeListener: ESimOperationObserver,
    appScope: CoroutineScope,
    dispatcherProvider: CatalogSource,
) : EsimStatusListener {

    init {
        // Re-evaluate the pending user actions whenever the embedded subscriptions change
        appScope.launch(context = dispatcherProvider.unavailableCatalog()) {
            subscriptionsManager.observeSubscriptionsChangedEvents()
                .onEach {
                    // runCatching keeps one failed pass from ending collection, so later change
                    // events still trigger rechecks; the catch below only sees errors from the
                    // event flow itself, after which collection ends.
                    runCatching { processPendingActions() }
                        .onFailure { t -> logger.error("Failed to update pending user action status", t) }
                }
                .catch { t -> logger.error("Failed to process subscriptions changed state event", t) }
                .collect()
        }

        // Runs synchronously on the constructing thread, so actions saved earlier are settled
        // without waiting for the first change event.
        processPendingActions()
    }

    /**
     * Deleting by activation code works because onDeactivated sets that code as the action id.
     */
    private fun removeEnablePendingAction(activationCode: String) {
        pendingActionManager.deletePendingActionById(activationCode)
        logger.debug("Removed enable eSIM pending action request for activation code: {}", activationCode)
    }

    private fun handleRemoveRequests() {
        // A remove action is settled when its subscription id can no longer be looked up (failure)
        // or the subscription is gone from embeddedSubscriptions (success); while the subscription
        // is still installed, the action stays for a later pass.
        pendingActionManager.getActionsByType2(PendingActionType.ESIM_REMOVE)
            .map { it.id }
            .forEach { activationCode ->
                val subscriptionId = eSimStorage.getSubscriptionId(activationCode!!)
                if (subscriptionId == null) {
                    logger.error("Could not find subscription id for activation code: {} to delete", activationCode)
                    pendingActionManager.deletePendingActionById(activationCode)
                    stateChangeListener.onProfileReady(
                        ESimOperationResult(ESimCommand.REMOVE_ESIM, activationCode, SubscriptionResult.Failure(MISSING_SUBSCRIPTION_ID_MESSAGE), false),
                    )
                } else if (subscriptionId !in subscriptionsManager.embeddedSubscriptions.map { it.id }) {
                    // The profile is no longer installed, so the removal is reported as successful
                    // and its action dropped.
                    pendingActionManager.deletePendingActionById(activationCode)
                    stateChangeListener.onProfileReady(
                        ESimOperationResult(ESimCommand.REMOVE_ESIM, activationCode, SubscriptionResult.Success.INSTANCE, false),
                    )
                }
            }
    }

    private fun handleEnableRequests() {
        pendingActionManager.getActionsByType2(PendingActionType.ESIM_ENABLE)
            .map { it.id }
            .forEach { activationCode ->
                val subscriptionId = eSimStorage.getSubscriptionId(activationCode!!)
                // Unlike the remove path, a missing subscription id only reports a failure and
                // keeps the action, so the same failure is reported again on every later pass
                // until something else deletes it.
                if (subscriptionId == null) {
                    logger.error("Could not find subscription id for activation code: {} to enable", activationCode)
                    stateChangeListener.onProfileReady(
                        ESimOperationResult(ESimCommand.ADD_ESIM, activationCode, SubscriptionResult.Failure(MISSING_SUBSCRIPTION_ID_MESSAGE), false),
                    )
                } else {
                    // For subscription id 7, an embedded entry with id 7 and isActiveFlag true
                    // sets both flags and settles the action; an entry with id 7 and isActiveFlag
                    // false sets only the first, leaving the action pending.
                    var isValidSubscription = false
                    var isSubscriptionDeactivated = false
                    subscriptionsManager.embeddedSubscriptions
                        .forEach {
                            if (it.id == subscriptionId) {
                                isValidSubscription = true
                                isSubscriptionDeactivated = it.isActiveFlag
                            }
                        }
                    when {
                        // The profile is not installed at all, so the enable request fails and its
                        // action is dropped.
                        !isValidSubscription -> {
                            removeEnablePendingAction(activationCode)
                            stateChangeListener.onProfileReady(
                                ESimOperationResult(ESimCommand.ADD_ESIM, activationCode, SubscriptionResult.Failure("eSIM not installed"), false),
                            )
                        }
                        // The matching subscription's isActiveFlag was true, so the enable request
                        // counts as complete.
                        isSubscriptionDeactivated -> {
                            removeEnablePendingAction(activationCode)
                            stateChangeListener.onProfileReady(
                                ESimOperationResult(ESimCommand.ADD_ESIM, activationCode, SubscriptionResult.Success.INSTANCE, false),
                            )
                        }
                        else -> Unit
                    }
                }
            }
    }

    /**
     * Enable actions are checked before remove actions; each handler reads only its own action
     * type, so the order decides only which results are reported first.
     */
    private fun processPendingActions() {
        handleEnableRequests()
        handleRemoveRequests()
    }

    /**
     * If the profile is still installed, the user must delete it, so an ESIM_REMOVE action keyed
     * by the activation code is added and a waiting result sent; handleRemoveRequests later
     * settles that action.
     */
    override fun onActivated(activationCode: String) {
        eSimStorage.getSubscriptionId(activationCode)?.let { subscriptionId ->
            if (subscriptionsManager.embeddedSubscriptions.any { it.id == subscriptionId }) {
                // The name is wrapped in quotes for the description, so a missing name falls back
                // to empty and shows as two quote marks with nothing between.
                val displayName = subscriptionsManager.embeddedSubscriptions
                    .find { it.id == subscriptionId }
                    ?.displayName
                    ?: ""
                val pendingAction = PendingAction(
                    PendingActionType.ESIM_REMOVE,
                    context.getString(R.string.esim_remove_action_title),
                    context.getString(R.string.esim_remove_action_description, "\"$displayName\""),
                    ).apply {
                    id = activationCode
                }
                pendingActionManager.addPendingAction(pendingAction)
                logger.debug("User pending action to manually delete eSIM was added")
                stateChangeListener.onProfileReady(
                    ESimOperationResult(ESimCommand.REMOVE_ESIM, activationCode, SubscriptionResult.WaitingUserToDeleteESim.INSTANCE, false),
                )
            } else {
                // No installed profile has this subscription id, so there is nothing to delete and
                // the removal counts as done.
                logger.warn("Requested to delete subscription id: {} was not found", activationCode)
                stateChangeListener.onProfileReady(
                    ESimOperationResult(ESimCommand.REMOVE_ESIM, activationCode, SubscriptionResult.Success.INSTANCE, false),
                )
            }
        } ?: run {
            logger.error("Could not find subscription id for requested activation code: {} to delete", activationCode)
            stateChangeListener.onProfileReady(
                ESimOperationResult(ESimCommand.REMOVE_ESIM, activationCode, SubscriptionResult.Failure(MISSING_SUBSCRIPTION_ID_MESSAGE), false),
            )
        }
    }

    /**
     * Mirrors onActivated for enabling: an already active profile succeeds at once, while an
     * inactive one gets an ESIM_ENABLE action and a waiting result. handleEnableRequests finishes
     * that action once the subscription's isActiveFlag is true.
     */
    override fun onDeactivated(activationCode: String) {
        eSimStorage.getSubscriptionId(activationCode)?.let { subscriptionId ->
            if (subscriptionsManager.embeddedSubscriptions.any { it.id == subscriptionId }) {
                val isActive = subscriptionsManager.embeddedSubscriptions.any { it.id == subscriptionId && it.isActiveFlag }
                if (isActive) {
                    logger.warn("Trying to show User pending action for already active subscription")
                    stateChangeListener.onProfileReady(ESimOperationResult(ESimCommand.ADD_ESIM, activationCode, SubscriptionResult.Success.INSTANCE, false))
                } else {
                    val displayName = subscriptionsManager.embeddedSubscriptions
                        .find { it.id == subscriptionId }
                        ?.displayName
                        ?: ""
                    val pendingAction = PendingAction(
                        PendingActionType.ESIM_ENABLE,
                        context.getString(R.string.esim_enable_action_title),
                        context.getString(R.string.esim_enable_action_description, "\"$displayName\""),
                    ).apply {
                        id = activationCode
                    }
                    pendingActionManager.addPendingAction(pendingAction)
                    logger.debug("User pending action for manually enabling eSIM was added")
                    stateChangeListener.onProfileReady(
                        ESimOperationResult(ESimCommand.ADD_ESIM, activationCode, SubscriptionResult.WaitingUserToEnableESim.INSTANCE, false),
                    )
                }
            } else {
                // The stored subscription id matches no installed profile, so there is nothing to
                // enable and the request fails.
                logger.error("Subscription with id: {} not found", activationCode)
                stateChangeListener.onProfileReady(
                    ESimOperationResult(ESimCommand.ADD_ESIM, activationCode, SubscriptionResult.Failure("eSIM is not installed"), false),
                )
            }
        } ?: run {
            logger.error("Could not find subscription id for requested activation code: {} to enable", activationCode)
            stateChangeListener.onProfileReady(
                ESimOperationResult(ESimCommand.ADD_ESIM, activationCode, SubscriptionResult.Failure(MISSING_SUBSCRIPTION_ID_MESSAGE), false),
            )
        }
    }

    private companion object {
        val logger: Logger = LoggerFactory.getLogger(ESimActionHandler::class.java)
        /**
         * Failure text shared by every path where EsimStorage has no subscription id for the
         * activation code.
         */
        const val MISSING_SUBSCRIPTION_ID_MESSAGE = "Couldn't find subscription id"
    }
}
