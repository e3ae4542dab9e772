/*
 * Keeps outgoing comm messages in a store and resends them when bus messages say so. onMessage
 * records each message with whether it needs an acknowledgement. A sync result of OK clears the
 * sent set and schedules a resend, the ready signal schedules one directly, and the wipe signal
 * clears the store. Resends run on the app scope with the dispatcher taken from the catalog
 * source.
 */
package comm.messages

import app.catalog.provider.CatalogSource
import app.messagebus.Message2
import app.messagebus.MessageReceiver
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.quaritor.comm.CommMsg
import org.slf4j.LoggerFactory

/**
 *  - Takes comm messages handed over for sending.
 *  - Stores them in sentCommMessageStorage and resends pending ones.
 *  - Has specific action handlers:
 *  - SyncResult status=OK
 *  - connected_ds_ready
 *  - POST_AGENT_WIPE
 */
@Subscriptions(
    Subscription("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED"),
    Subscription("net.quaritor.mobicontrol.connected_ds_ready;"),
    Subscription("net.sotimobicontrol.POST_AGENT_WIPE")
)
class DefaultCommMessageSenderWrapper @Inject constructor(
    private val appScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
    private val sentCommMessageStorage: SentMessageStore,
    private val commMessageSender: CommMessageSender
) : MessageReceiver, MessageListener {

    /**
     * Only an OK result acts. Clearing first matters, because sendPendingMessages turns to failed
     * messages only when the sent set is empty.
     */
    private fun handleSyncResult(message: Message2) {
        if (SyncResult.fromMessageData(message.data) == SyncResult.SYNC_RESULT_OK) {
            sentCommMessageStorage.clearSent()
            scheduleSendPendingMessages()
        }
    }

    private fun scheduleSendPendingMessages() {
        appScope.launch(dispatcherProvider.unavailableCatalog()) { sendPendingMessages() }
    }

    /**
     * Sent messages still awaiting acknowledgement take priority. Failed ones are retried only
     * when none are outstanding, and only those are marked sent on success.
     */
    private suspend fun sendPendingMessages() {
        val sentMessages = sentCommMessageStorage.sentMessages
        if (sentMessages.isEmpty()) {
            sendStatusMessages(sentCommMessageStorage.failedMessages, markSuccessful = true)
        } else {
            sendStatusMessages(sentMessages, markSuccessful = false)
        }
    }

    private suspend fun sendStatusMessages(
        commMessages: Collection<SentCommMessage>,
        markSuccessful: Boolean
    ) {
        commMessages.forEach { commMessage ->
            log.debug("Resending message {}", commMessage.messageIndex)
            // send runs before the flag is checked, so every message is sent either way.
            // markSuccessful only decides whether a successful send is recorded; a failed send
            // makes no store call.
            if (commMessageSender.send(commMessage.buffer) && markSuccessful) {
                sentCommMessageStorage.markSent(commMessage)
            }
        }
    }

    override fun onMessage(commMsg: CommMsg) {
        // The sender decides whether an acknowledgement is required before the message is stored.
        val expectAck = commMessageSender.isAckRequired(commMsg)
        // Only a warning; the new message is stored anyway.
        if (sentCommMessageStorage.sentMessages.isNotEmpty()) {
            log.warn("Sending a COMM message when we are still awaiting acknowledgement from a previous message.")
        }
        sentCommMessageStorage.storeMessage(expectAck, commMsg)
    }

    override fun receive(message: Message2) {
        log.debug("handling message {}", message)

        // Destinations must match the subscription strings exactly, including the trailing
        // semicolon on the ready signal.
        when (message.destination) {
            "net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED" -> handleSyncResult(message)
            "net.quaritor.mobicontrol.connected_ds_ready;" -> scheduleSendPendingMessages()
            "net.sotimobicontrol.POST_AGENT_WIPE" -> sentCommMessageStorage.clearAll()
            else -> log.warn("unhandled message {}", message)
        }
    }

    companion object {
        private val log = LoggerFactory.getLogger(DefaultCommMessageSenderWrapper::class.java)
    }
}
