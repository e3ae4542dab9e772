/*
 * Sends notify messages to the DS and keeps a stored backlog of the ones that failed, which a
 * single background coroutine retries later. postNotification tries an immediate send; on failure
 * it stores the notification, signals notificationFlow and starts the sending job if it is not
 * running. The job waits on that flow while storage is empty, then sends each stored entry once
 * connectedState is true and deletes it after success. Bus messages drive connectedState and
 * agentWipeState, and a wipe cancels the job and clears storage. A failed delete sets
 * skipRetryMechanism, which stops further storing and retrying.
 */
package comm.messages

import app.accounts.ConnectionSettings
import app.accounts.ConnectionSettings2
import app.catalog.provider.CatalogSource
import app.messagebus.Message2
import app.messagebus.MessageReceiver
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import app.util2.KeyValueStore
import app.util3.BooleanKt
import communication.ConnectionController
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import org.slf4j.LoggerFactory
import java.util.Date
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Provider

/**
 * Sends comm notify messages to the DS and stores the ones that failed to be sent, retrying them later.
 */
@Subscriptions(
    Subscription("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"),
    Subscription("net.quaritor.mobicontrol.lifecycle.post_startup_ds_ready"),
    Subscription("net.quaritor.mobicontrol.agentWipe"),
)
class DsNotificationSender @Inject constructor(
    private val commMessageSender: CommMessageSender,
    private val connectionSettings: ConnectionSettings,
    private val communicationManagerProvider: Provider<ConnectionController>,
    private val socketConnectionSettings: ConnectionSettings2,
    private val storage: DsNotificationStore,
    private val appScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
) : NotificationSender, MessageReceiver {
    /**
     * Handle to the one retry loop; it is only replaced or cleared inside the synchronized start
     * and cancel methods, so two loops are not started together.
     */
    private var sendingJob: Job? = null

    /**
     * Created with no replay, so an emission made while no collector is waiting is dropped;
     * notifyAboutNewDsNotificationAvailable waits for a subscriber for that reason.
     */
    val notificationFlow: MutableSharedFlow<Unit> = MutableSharedFlow()

    /**
     * Seeded from the ConnectionController on first access; after that only the
     * CONNECTION_STATE_CHANGED handlers in receive change it.
     */
    val connectedState: MutableStateFlow<Boolean> by lazy {
        MutableStateFlow(communicationManagerProvider.get().isConnected)
    }

    /**
     * Once a delete fails outside a wipe this becomes true and nothing here sets it back, so later
     * failures are neither stored nor retried.
     */
    @Volatile
    var skipRetryMechanism = false

    /**
     * True from an agentWipe message until the next post-startup or connected message; while true,
     * nothing new is stored and the retry loops exit.
     */
    val agentWipeState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Uses the suspending send rather than sendNow, and reports false without sending when no
     * device ID is set.
     */
    private suspend fun sendNotificationToDs(notifyType: NotifyType, config: KeyValueStore): Boolean {
        val deviceId = connectionSettings.deviceId.orNull()
        if (deviceId == null) {
            logger.error("Failed to get device ID")
            return false
        }

        val message = NotifyMessage(deviceId, config, notifyType)
        return commMessageSender.send(message)
    }

    @Synchronized
    private fun startSendingJobIfNeeded() {
        if (skipRetryMechanism) {
            logger.warn("Retry sending DS Notification job not started: skipRetryMechanism = {}", skipRetryMechanism)
            return
        }

        // A null job makes isActive null, which counts as not active, so the first call always
        // starts a job.
        if (BooleanKt.isTrue(sendingJob?.isActive)) {
            logger.warn("Sending DS Notifications job is already active")
            return
        }

        logger.debug("Starting sending DS Notification job...")
        sendingJob =
            appScope
                .launch(dispatcherProvider.unavailableCatalog()) {
                    // Runs until cancelled or a wipe starts; each pass drains whatever storage
                    // holds at that moment.
                    while (true) {
                        if (!isActive || agentWipeState.value) {
                            logger.debug("Sending DS notification job completed: isAgentWipeOngoing = {}", agentWipeState.value)
                            break
                        }

                        // Checking storage first lets entries stored before the job started go out
                        // without waiting for a new signal.
                        if (storage.getAll().isEmpty()) {
                            logger.debug("Waiting DS notifications available in storage...")
                            notificationFlow.first()
                            logger.debug("DS Notifications available for sending to DS")
                        }

                        sendDsNotificationsFromStorage()
                    }
                }
    }

    @Synchronized
    private fun cancelSendingJob() {
        // Clearing the reference lets a later start create a fresh job instead of seeing a
        // cancelled one.
        sendingJob?.cancel(CancellationException("Intentionally cancel this sending job"))
        sendingJob = null
    }

    private suspend fun waitUntilConnectedToDs() {
        connectedState.first { it == true }
    }

    /**
     * Waits the pulse interval but never less than retryTimeoutMs, e.g. a 60000 ms pulse gives
     * 300000 ms and a 600000 ms pulse gives 600000 ms.
     */
    private fun computeRetryTimeoutMs() =
        socketConnectionSettings.getPulseInterval().toLong().coerceAtLeast(retryTimeoutMs)

    private suspend fun deleteDsNotificationFromStorage(dsNotification: DsNotification) {
        coroutineScope {
            // A false result means the sent entry would stay in storage and be sent again on the
            // next pass.
            if (storage.delete(dsNotification.id)) {
                logger.debug("DS Notification: {} was deleted from DB", dsNotification)
            } else {
                logger.error("DS Notification: {} couldn't be deleted from DB. Stopping to retry send", dsNotification)
                // During a wipe the failure is expected because storage is being cleared, so the
                // flag is left unchanged.
                if (!agentWipeState.value) skipRetryMechanism = true
                // Cancelling this scope makes coroutineScope throw CancellationException, which
                // passes up through the loop and ends the whole sending job.
                cancel(CancellationException("Unrecoverable error: Failed to delete a DS Notification from the DB."))
            }
        }
    }

    private fun notifyAboutNewDsNotificationAvailable() {
        // Launched separately so postNotification returns without waiting for the job to start
        // collecting.
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            // Wait until the sending job collects the flow, so the emission is not lost
            notificationFlow.subscriptionCount.first { it >= 1 }
            notificationFlow.emit(Unit)
        }
    }

    private suspend fun sendDsNotificationsFromStorage() {
        coroutineScope {
            // A snapshot; entries added during this pass leave storage non-empty, so the outer
            // loop picks them up on its next pass.
            val allStoredDsNotifications = storage.getAll()
            for (dsNotification in allStoredDsNotifications) {
                // Retry each stored notification until it is sent, the scope is cancelled or a wipe starts
                while (isActive && !agentWipeState.value) {
                    logger.debug("Waiting connection to DS...")
                    waitUntilConnectedToDs()
                    // Connection may have been awaited for a long time, so cancellation is checked
                    // again before sending.
                    if (!isActive) break

                    logger.debug("Sending DS Notification: {}...", dsNotification)
                    val isNotificationSent = sendNotificationToDs(dsNotification.notifyType, dsNotification.config)
                    if (isNotificationSent) {
                        logger.debug("DS Notification: {} has been successfully sent", dsNotification)
                        // Deleting only after a confirmed send keeps an entry stored, and retried,
                        // until it is delivered.
                        deleteDsNotificationFromStorage(dsNotification)
                        break
                    }

                    logger.debug("Failed to send: {}. Waiting retry timeout: {} ms", dsNotification, computeRetryTimeoutMs())
                    delay(computeRetryTimeoutMs())
                }
            }
        }
    }

    /**
     * Returns true when sent at once, otherwise the result of storing it for retry, and false when
     * storing is skipped.
     */
    override fun postNotification(notifyType: NotifyType, config: KeyValueStore): Boolean {
        val deviceId = connectionSettings.deviceId
        if (!deviceId.isPresent) {
            logger.error("Failed to get DeviceID from connection settings")
            return false
        }

        val message = NotifyMessage(deviceId.get(), config, notifyType)
        logger.debug("Sending CommNotifyMsg: {}", notifyType)
        if (commMessageSender.sendNow(message)) {
            logger.debug("CommNotifyMsg: {} has been successfully sent", notifyType)
            return true
        }

        logger.warn("Failed to send DS Notification: {}", notifyType)
        if (!agentWipeState.value && !skipRetryMechanism) {
            // The random ID is what the sending job later uses to delete this entry.
            val id = UUID.randomUUID().toString()
            val creationTime = Date()
            val dsNotification =
                DsNotification(
                    id,
                    notifyType,
                    config,
                    creationTime,
                )
            val stored = storage.add(dsNotification)
            if (stored) {
                logger.debug("Stored DS Notification: {} for sending it later", dsNotification)
                // Signalling before starting the job is fine because the emit waits for a
                // collector; a job already waiting on the flow is woken by it.
                notifyAboutNewDsNotificationAvailable()
                startSendingJobIfNeeded()
            } else {
                logger.error("Couldn't store DS Notification {} for sending it later", dsNotification)
            }
            return stored
        }

        logger.warn(
            "Skipping to store and retry sending DS Notification: {}, wipe ongoing: {}, skipRetryMechanism: {}",
            notifyType,
            agentWipeState.value,
            skipRetryMechanism,
        )
        return false
    }

    /**
     * Single immediate attempt: a failed send is neither stored nor retried.
     */
    override fun trySendNotification(notifyType: NotifyType, config: KeyValueStore): Boolean {
        val deviceId = connectionSettings.deviceId
        if (deviceId.isPresent) {
            val message = NotifyMessage(deviceId.get(), config, notifyType)
            logger.debug("sending CommNotifyMsg: {}", notifyType)
            return commMessageSender.sendNow(message)
        }

        logger.error("failed to get DeviceID from connection settings")
        return false
    }

    override fun receive(message: Message2) {
        when {
            message.hasAction("net.quaritor.mobicontrol.lifecycle.post_startup_ds_ready") -> {
                logger.info("Got Agent post startup msg and will start sending notifications to DS")
                // A post-startup message ends any wipe state and resumes draining whatever is
                // stored.
                agentWipeState.value = false
                startSendingJobIfNeeded()
            }

            message.hasAction("net.quaritor.mobicontrol.agentWipe") -> {
                logger.info("Got Agent Wipe msg and will stop sending notifications to DS and clear the storage")
                agentWipeState.value = true
                // The job is cancelled before storage is cleared, and the wipe flag already stops
                // its loops from starting another send.
                cancelSendingJob()
                storage.clear()
            }

            message.hasActionWithState("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", "connected") -> {
                logger.info("Got CONNECTED msg and will start sending notifications to DS")
                // Reconnecting also ends wipe state, so storing and retrying resume after a wipe
                // once the DS is connected again.
                agentWipeState.value = false
                connectedState.value = true
                startSendingJobIfNeeded()
            }

            message.hasActionWithState("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", "disconnected") -> {
                logger.info("Got DISCONNECTED msg and will stop sending notifications to DS")
                // The job is not cancelled; its next attempt suspends in waitUntilConnectedToDs
                // until a connected message arrives.
                connectedState.value = false
            }
        }
    }

    companion object {
        /**
         * Minimum wait between retries of one notification: 300000 ms, which is five minutes.
         */
        const val retryTimeoutMs = 300000L
        /**
         * Logs under the NotificationSender interface name, not this class.
         */
        private val logger = LoggerFactory.getLogger(NotificationSender::class.java)
    }
}
