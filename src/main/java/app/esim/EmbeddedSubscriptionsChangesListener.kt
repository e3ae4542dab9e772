/*
 * Keeps stored eSIM activation codes in step with the device. From construction on, it collects
 * subscription-change events from EmbeddedSubscriptionsManager. On each event it drops every
 * stored activation code whose subscription id no longer exists, after first reporting it to
 * ESimNotifier. The pass is skipped while EsimStorage holds an ongoing removal operation.
 */
package app.esim

import app.catalog.provider.CatalogSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import javax.inject.Inject

class EmbeddedSubscriptionsChangesListener @Inject constructor(
    private val embeddedSubscriptionsManager: EmbeddedSubscriptionsManager,
    private val eSimStorage: EsimStorage,
    private val serverESimResultNotifier: ESimNotifier,
    appScope: CoroutineScope,
    dispatcherProvider: CatalogSource
) {
    companion object {
        private val logger = LoggerFactory.getLogger(EmbeddedSubscriptionsChangesListener::class.java)
    }

    /**
     * Collection starts as soon as the object is built and lasts as long as the application scope.
     */
    init {
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            embeddedSubscriptionsManager.observeSubscriptionsChangedEvents()
                .onEach {
                    // Catching here keeps one failed update from ending collection. The later
                    // catch only sees failures of the event flow itself, and collection stops
                    // after it.
                    try {
                        updateSubscriptionStatuses()
                    } catch (e: Throwable) {
                        logger.error("Failed to update eSIM statuses", e)
                    }
                }
                .catch { e ->
                    logger.error("Failed to process subscriptions changed state event", e)
                }.collect()
        }
    }

    private fun removeStaleSubscriptions() {
        // While a removal operation is stored, the whole pass returns early, and nothing is
        // reported or removed.
        eSimStorage.ongoingRemovalOperation?.apply {
            logger.debug(
                "Ignoring subscriptions update due to server triggered eSIM removal for activation code: {}",
                this
            )
            return
        }
        // The device subscriptions are read again for each stored entry. For example, with storage
        // {A→5, B→7} and device ids {5}, only B is reported and removed.
        eSimStorage.subscriptionMap.forEach { (activationCode, subscriptionId) ->
            val existingSubscriptions = embeddedSubscriptionsManager.embeddedSubscriptions
            // activation codes whose subscription is no longer on the device are reported and forgotten
            if (existingSubscriptions.none { embeddedSubscription -> embeddedSubscription.id == subscriptionId }) {
                serverESimResultNotifier.onError(activationCode)
                eSimStorage.removeActivationCode(activationCode)
            }
        }
    }

    private fun updateSubscriptionStatuses() {
        logger.debug("Update embedded subscriptions statuses")
        removeStaleSubscriptions()
    }
}
