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
import app.prefs.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import javax.inject.Inject

/**
 * Turns eSIM status callbacks into user pending actions, keyed by activation code, and reports
 * each outcome through stateChangeListener.onProfileReady. Pending actions are re-checked on every
 * embedded-subscription change.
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
                    // runCatching keeps one failed pass from ending the flow. Otherwise the
                    // exception would reach catch, collection would stop, and later change events
                    // would be ignored.
                    runCatching { processPendingActions() }
                        .onFailure { t -> logger.error("Failed to update pending user action status", t) }
                }
                .catch { t -> logger.error("Failed to process subscriptions changed state event", t) }
                .collect()
        }

        // Runs on the constructing thread, before any change event arrives, so actions stored
        // earlier are settled right away. This call is not wrapped, so an exception here escapes
        // the constructor.
        processPendingActions()
    }

    private fun removeEnablePendingAction(activationCode: String) {
        // Pending action ids are the activation codes assigned in onActivated and onDeactivated.
        pendingActionManager.deletePendingActionById(activationCode)
        logger.debug("Removed enable eSIM pending action request for activation code: {}", activationCode)
    }

    private fun handleRemoveRequests() {
        pendingActionManager.getActionsByType(PendingActionType.ESIM_REMOVE)
            .map { it.id }
            .forEach { activationCode ->
                val subscriptionId = eSimStorage.getSubscriptionId(activationCode!!)
                if (subscriptionId == null) {
                    logger.error("Could not find subscription id for activation code: {} to delete", activationCode)
                    pendingActionManager.deletePendingActionById(activationCode)
                    stateChangeListener.onProfileReady(
                        ESimOperationResult(
                            command = ESimCommand.REMOVE_ESIM,
                            activationCode = activationCode,
                            result = SubscriptionResult.Failure(MISSING_SUBSCRIPTION_ID_MESSAGE),
                        ),
                    )
                } else if (subscriptionId !in subscriptionsManager.getEmbeddedSubscriptions().map { it.idValue }) {
                    pendingActionManager.deletePendingActionById(activationCode)
                    stateChangeListener.onProfileReady(
                        ESimOperationResult(
                            command = ESimCommand.REMOVE_ESIM,
                            activationCode = activationCode,
                            result = SubscriptionResult.Success,
                        ),
                    )
                }
            }
    }

    private fun handleEnableRequests() {
        pendingActionManager.getActionsByType(PendingActionType.ESIM_ENABLE)
            .map { it.id }
            .forEach { activationCode ->
                val subscriptionId = eSimStorage.getSubscriptionId(activationCode!!)
                if (subscriptionId == null) {
                    logger.error("Could not find subscription id for activation code: {} to enable", activationCode)
                    stateChangeListener.onProfileReady(
                        ESimOperationResult(
                            command = ESimCommand.ADD_ESIM,
                            activationCode = activationCode,
                            result = SubscriptionResult.Failure(MISSING_SUBSCRIPTION_ID_MESSAGE),
                        ),
                    )
                } else {
                    var isValidSubscription = false
                    var isSubscriptionDeactivated = false
                    subscriptionsManager.getEmbeddedSubscriptions()
                        .forEach {
                            // If several entries share the id, the last match decides the state.
                            if (it.idValue == subscriptionId) {
                                isValidSubscription = true
                                // The flag takes isActive, so the success branch below runs once
                                // the subscription is active. An installed but inactive one leaves
                                // the action pending with no report.
                                isSubscriptionDeactivated = it.isActive
                            }
                        }
                    when {
                        // The subscription vanished before the user enabled it, so the action is
                        // dropped and reported as a failure.
                        !isValidSubscription -> {
                            removeEnablePendingAction(activationCode)
                            stateChangeListener.onProfileReady(
                                ESimOperationResult(
                                    command = ESimCommand.ADD_ESIM,
                                    activationCode = activationCode,
                                    result = SubscriptionResult.Failure("eSIM not installed"),
                                ),
                            )
                        }
                        isSubscriptionDeactivated -> {
                            removeEnablePendingAction(activationCode)
                            stateChangeListener.onProfileReady(
                                ESimOperationResult(ESimCommand.ADD_ESIM, activationCode, SubscriptionResult.Success),
                            )
                        }
                        else -> Unit
                    }
                }
            }
    }

    private fun processPendingActions() {
        handleEnableRequests()
        handleRemoveRequests()
    }

    override fun onActivated(activationCode: String) {
        eSimStorage.getSubscriptionId(activationCode)?.let { subscriptionId ->
            if (subscriptionsManager.getEmbeddedSubscriptions().any { it.idValue == subscriptionId }) {
                // Subscriptions are read a second time. If the entry is gone by then, the
                // description gets an empty quoted name.
                val displayName = subscriptionsManager.getEmbeddedSubscriptions()
                    .find { it.idValue == subscriptionId }
                    ?.displayNameValue
                    ?: ""
                // A remove action is queued and its completion is left to handleRemoveRequests on
                // a later change event.
                val pendingAction = PendingAction(
                    type = PendingActionType.ESIM_REMOVE,
                    title = context.getString(R.string.esim_remove_action_title),
                    description = context.getString(R.string.esim_remove_action_description, "\"$displayName\""),
                    ).apply {
                    // Must be the activation code so handleRemoveRequests can map the action back
                    // to a subscription id and delete it.
                    id = activationCode
                }
                pendingActionManager.addPendingAction(pendingAction)
                logger.debug("User pending action to manually delete eSIM was added")
                stateChangeListener.onProfileReady(
                    ESimOperationResult(ESimCommand.REMOVE_ESIM, activationCode, SubscriptionResult.WaitingUserToDeleteESim),
                )
            } else {
                logger.warn("Requested to delete subscription id: {} was not found", activationCode)
                // Nothing is installed under that id, so there is nothing to remove and this
                // reports success.
                stateChangeListener.onProfileReady(
                    ESimOperationResult(ESimCommand.REMOVE_ESIM, activationCode, SubscriptionResult.Success),
                )
            }
        } ?: run {
            logger.error("Could not find subscription id for requested activation code: {} to delete", activationCode)
            stateChangeListener.onProfileReady(
                ESimOperationResult(ESimCommand.REMOVE_ESIM, activationCode, SubscriptionResult.Failure(MISSING_SUBSCRIPTION_ID_MESSAGE)),
            )
        }
    }

    override fun onDeactivated(activationCode: String) {
        eSimStorage.getSubscriptionId(activationCode)?.let { subscriptionId ->
            if (subscriptionsManager.getEmbeddedSubscriptions().any { it.idValue == subscriptionId }) {
                val isActive = subscriptionsManager.getEmbeddedSubscriptions().any { it.idValue == subscriptionId && it.isActive }
                // Already active, so no user step is needed and success is reported at once.
                if (isActive) {
                    logger.warn("Trying to show User pending action for already active subscription")
                    stateChangeListener.onProfileReady(ESimOperationResult(ESimCommand.ADD_ESIM, activationCode, SubscriptionResult.Success))
                } else {
                    val displayName = subscriptionsManager.getEmbeddedSubscriptions()
                        .find { it.idValue == subscriptionId }
                        ?.displayNameValue
                        ?: ""
                    val pendingAction = PendingAction(
                        type = PendingActionType.ESIM_ENABLE,
                        title = context.getString(R.string.esim_enable_action_title),
                        description = context.getString(R.string.esim_enable_action_description, "\"$displayName\""),
                        ).apply {
                        // Must be the activation code so handleEnableRequests can resolve and
                        // later delete this action.
                        id = activationCode
                    }
                    pendingActionManager.addPendingAction(pendingAction)
                    logger.debug("User pending action for manually enabling eSIM was added")
                    stateChangeListener.onProfileReady(
                        ESimOperationResult(ESimCommand.ADD_ESIM, activationCode, SubscriptionResult.WaitingUserToEnableESim),
                    )
                }
            } else {
                logger.error("Subscription with id: {} not found", activationCode)
                stateChangeListener.onProfileReady(
                    ESimOperationResult(ESimCommand.ADD_ESIM, activationCode, SubscriptionResult.Failure("eSIM is not installed")),
                )
            }
        } ?: run {
            logger.error("Could not find subscription id for requested activation code: {} to enable", activationCode)
            stateChangeListener.onProfileReady(
                ESimOperationResult(ESimCommand.ADD_ESIM, activationCode, SubscriptionResult.Failure(MISSING_SUBSCRIPTION_ID_MESSAGE)),
            )
        }
    }

    private companion object {
        val logger: Logger = LoggerFactory.getLogger(ESimActionHandler::class.java)
        const val MISSING_SUBSCRIPTION_ID_MESSAGE = "Couldn't find subscription id"
    }
}
