/*
 * Wraps the Android SubscriptionManager. A lazily fetched manager yields a snapshot of embedded
 * subscriptions as EmbeddedSubscription values, and also a cold flow of change events. Both handle
 * a missing system service. The snapshot becomes empty, and the flow registers no listener but
 * stays open until cancelled.
 */
package app.esim

import android.content.Context
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import app.catalog.provider.CatalogSource
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import javax.inject.Inject

class EmbeddedSubscriptionsManager @Inject constructor(
    private val context: Context,
    private val dispatcherProvider: CatalogSource
) {
    companion object {
        val logger: Logger = LoggerFactory.getLogger(EmbeddedSubscriptionsManager::class.java)
    }

    /**
     * Resolved on first access and then cached; a null result is cached too, so later calls also
     * see no manager.
     */
    private val subscriptionManagerLazy: Lazy<SubscriptionManager?> = lazy { fetchSystemSubscriptionManager() }
    private val systemSubscriptionManager: SubscriptionManager?
        get() = subscriptionManagerLazy.value

    val embeddedSubscriptions: Set<EmbeddedSubscription>
        get() {
            // Exceptions from the system call are logged and treated as no subscriptions, so
            // callers get an empty set instead of an error.
            val subscriptionInfoList: List<SubscriptionInfo> = try {
                systemSubscriptionManager?.allSubscriptionInfoList.orEmpty()
            } catch (e: Exception) {
                logger.error("Failed to get subscriptions", e)
                emptyList()
            }
            return subscriptionInfoList
                .filter { it.isEmbedded }
                .map {
                    // The last argument is true only when simSlotIndex differs from
                    // INVALID_SIM_SLOT_INDEX, meaning the subscription sits in a slot.
                    EmbeddedSubscription(
                        it.iccId,
                        it.subscriptionId,
                        it.displayName.toString(),
                        it.simSlotIndex != SubscriptionManager.INVALID_SIM_SLOT_INDEX
                    )
                }
                .toSet()
        }

    /**
     * Each collector registers its own listener, which is removed when that collection ends.
     */
    fun observeSubscriptionsChangedEvents(): Flow<Unit> = callbackFlow {
        val callback = object : SubscriptionManager.OnSubscriptionsChangedListener() {
            override fun onSubscriptionsChanged() {
                // trySendBlocking blocks the executor thread while the channel buffer is full
                // instead of dropping the event; the result is only logged.
                val sendResult = trySendBlocking(Unit)
                logger.debug("Subscriptions changed event was sent: $sendResult")
            }
        }

        // Callbacks run on an executor built from the dispatcher returned by unavailableCatalog().
        systemSubscriptionManager?.addOnSubscriptionsChangedListener(
            dispatcherProvider.unavailableCatalog().asExecutor(),
            callback
        )
        logger.debug("Registered for subscriptions changed system callback")

        // awaitClose keeps the producer suspended until the collector cancels; callbackFlow
        // requires it, and the cleanup lambda unregisters the callback.
        awaitClose {
            systemSubscriptionManager?.removeOnSubscriptionsChangedListener(callback)
            logger.debug("Unregistered from subscriptions changed system callback")
        }
    }

    /**
     * Returns null when the service is absent or is not a SubscriptionManager.
     */
    private fun fetchSystemSubscriptionManager(): SubscriptionManager? {
        val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)
        return if (subscriptionManager is SubscriptionManager) subscriptionManager else null
    }
}
