/*
 * Coordinates the device's connection to its server and the sending of device-info snapshots.
 * Connection-state messages from the message bus drive the connecting and pending-enrollment
 * flags. A connected or enrolling message sends device info at once. If the agent is not yet
 * configured, that message also marks enrollment pending, and a later non-connecting state message
 * then calls connect() to reach the configured server. Ordinary device-info requests go through a
 * sampled flow, so a burst produces at most one send per ten-second period, while check-in
 * requests send immediately.
 */
package communication

import app.agent.EnrollmentManager
import app.catalog.provider.CatalogSource
import app.control.MessageType
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.messagebus.Priority
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import app.netinfo.NetworkTypeChangeTracker
import audit.AuditEvent
import audit.AuditEventType
import audit.AuditOutcome
import audit.AuditSink
import device.snapshot.SnapshotStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.sample
import comm.messages.CommDeviceInfoMsg
import net.quaritor.comm.CommClient
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.Date
import java.util.LinkedList
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlin.time.Duration.Companion.seconds

@Singleton
@Subscriber
class DeviceCommunicationManager @Inject constructor(
    private val commClientProvider: Provider<CommClient.Full>,
    private val agentManager: EnrollmentManager,
    private val deviceInfoProvider: Provider<CommDeviceInfoMsg>,
    private val snapshot: SnapshotStream,
    private val messageBus: MessageBus,
    private val networkTypeStorage: NetworkTypeChangeTracker,
    private val appScope: CoroutineScope,
    dispatcherProvider: CatalogSource,
    private val auditLogger: AuditSink,
) : ConnectionController {

    /**
     * Set by a "connecting" state message and cleared by every other state message; connect() and
     * isDisconnected treat it like an existing connection, so no second resume is issued.
     */
    private var connecting = false
    /**
     * Set when a connection arrives while the agent is not configured; onEnrollmentDone consumes
     * it only once the agent reports configured, so it survives state messages that arrive
     * earlier.
     */
    private var enrollPending = false
    /**
     * Mirrors the last setAutoConnect argument and is what requestDisconnect reports.
     */
    private var paused = false
    private var deviceInfoJob: Job? = null

    private val listeners = LinkedList<CommunicationListener>()
    /**
     * With one extra buffer slot and DROP_OLDEST, tryEmit never suspends or fails; only the newest
     * request is kept, which is all sample needs since the value is Unit.
     */
    private val deviceInfoRequests = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Resolved through the provider on every access rather than held, so each use reads whatever
     * client the provider returns at that moment.
     */
    private val commClient: CommClient.Full get() = commClientProvider.get()

    init {
        // Device info requests are throttled so bursts result in at most one send per period
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            // For example, requests at 1 s, 2 s and 7 s into a period produce one send at the 10 s
            // tick; a period with no request sends nothing.
            deviceInfoRequests
                .sample(DEVICE_INFO_SAMPLE_SECONDS.seconds)
                .collect { sendDeviceInfoIfConnected() }
        }
    }

    /**
     * Connection is judged only by currentServer being non-null; a request that arrives while
     * still connecting is dropped, not deferred.
     */
    private fun sendDeviceInfoIfConnected() {
        if (commClient.currentServer == null) {
            log.debug("Not Connected, ignoring send device info request")
        } else {
            log.debug("CONNECTED - sending device info")
            sendDeviceInfo()
        }
    }

    /**
     * Runs for any state message other than connecting or connected/enrolling. Because the caller
     * clears connecting first, connect() can go on to resume the client when no server is current.
     */
    private fun onEnrollmentDone() {
        setAutoConnect(false)
        if (enrollPending) {
            if (agentManager.isConfigured) {
                log.info("Enrollment done, disconnected from enrollment server. Connecting to DS.")
                enrollPending = false
                connect()
            }
        }
    }

    /**
     * Device info is sent directly here, bypassing the sampled flow, so the server gets a snapshot
     * as soon as the link is up.
     */
    private fun onConnectedEnrolling() {
        setAutoConnect(false)
        snapshot.setActive(true)
        sendDeviceInfo()
        if (!agentManager.isConfigured) {
            log.info("We are connected and enrolling. Once complete, server will disconnect")
            enrollPending = true
        }
    }

    /**
     * Each call takes a fresh message from the provider and sets its request flag. The
     * SNAPSHOT_SENT broadcast and the success audit happen only if update and send both return
     * normally; any exception is logged and audited as a failure instead of propagating.
     */
    private fun sendDeviceInfo() {
        try {
            snapshot.update()

            val msg = deviceInfoProvider.get().apply { setRequestFlag() }
            commClient.commMessageSender.send(msg)

            messageBus.publish("net.quaritor.mobicontrol.SNAPSHOT_SENT")
            auditLogger.record(
                AuditEvent(Date(), AuditEventType.QUERY_DEVICE_STATUS, AuditOutcome.SUCCESS, ""),
            )
        } catch (exception: Exception) {
            log.error("Failed to send device info", exception)
            auditLogger.record(
                AuditEvent(Date(), AuditEventType.QUERY_DEVICE_STATUS, AuditOutcome.FAILURE, ""),
            )
        }
    }

    /**
     * Listeners are notified only when the flag is turned on; turning it off just clears paused.
     */
    @Synchronized
    override fun setAutoConnect(autoConnect: Boolean) {
        paused = autoConnect
        if (autoConnect) {
            listeners.forEach(CommunicationListener::onDeviceConfigReceived)
        }
    }

    @Synchronized
    override fun addListener(listener: CommunicationListener) {
        listeners.add(listener)
    }

    @Synchronized
    override fun requestDisconnect(): Boolean {
        return paused
    }

    override fun connect() {
        // When a server is current or a connection is in progress, the call is ignored unless the
        // network type changed. In that case the flag is cleared and a disconnect-and-reconnect
        // message is sent on the bus instead of resuming.
        commClient.currentServer.let {
            if (it != null || connecting) {
                log.debug(
                        "connected server = {}, isConnecting = {}, so ignoring connect command.",
                        it,
                        connecting)
                if (networkTypeStorage.isNetworkTypeChanged) {
                    log.debug("Manually reconnecting device on network type change.")
                    networkTypeStorage.setNetworkTypeChanged(false)
                    messageBus.send(MessageType.DISCONNECT_AND_ATTEMPT_RECONNECT.asMessage())
                }
            } else {
                // The network-change flag is cleared before a fresh resume, since the new
                // connection starts on the current network.
                networkTypeStorage.setNetworkTypeChanged(false)
                commClient.resume()
            }
        }
    }

    /**
     * While a connection is in progress, both this and isConnected are false.
     */
    override val isDisconnected: Boolean
        get() = commClient.currentServer == null && !connecting

    @Subscriptions(Subscription("net.quaritor.mobicontrol.BroadcastReceiver.SHUTDOWN"))
    override fun disconnect() {
        commClient.connectAsync()
    }

    @Synchronized
    override fun removeListener(listener: CommunicationListener) {
        listeners.remove(listener)
    }

    override fun setSuspended(suspended: Boolean) {
        commClient.paused = suspended
    }

    override val isConnected: Boolean
        get() = commClient.currentServer != null

    @Subscriptions(Subscription(value = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", withPriority = Priority.HIGHER), Subscription("net.quaritor.mobicontrol.CONNECTION_ENROLLING"))
    fun onConnectionStateChanged(message: Message2) {
        log.debug("begin - message: {}", message)

        // The connected branch is taken for type "connected" or for the enrolling action, whatever
        // the type; everything else, such as a disconnect, counts as enrollment done.
        if ("connecting" == message.type) {
            connecting = true
        } else if ("connected" == message.type || message.hasAction("net.quaritor.mobicontrol.CONNECTION_ENROLLING")) {
            connecting = false
            onConnectedEnrolling()
        } else {
            connecting = false
            onEnrollmentDone()
        }

        log.debug("end")
    }

    @get:Synchronized
    val isEnrollPending: Boolean
        get() = enrollPending

    @Subscriptions(Subscription("net.quaritor.mobicontrol.SEND_DEVICE_INFO"))
    fun onSendDeviceInfoRequest(message: Message2) {
        log.debug("begin")
        // Any request except a partial snapshot turns snapshot activity off before sending.
        if ("partial_snapshot" != message.type) {
            snapshot.setActive(false)
        }
        //if sending device_info for checkin command
        if (message.extras.getBoolean("isCheckinCommand")) {
            //clear any pending device info request
            deviceInfoJob?.cancel()
            //send device info
            sendDeviceInfoIfConnected()
        } else {
            // Non-check-in requests only feed the sampled flow, so they are sent at the next
            // period tick, and only if connected then.
            deviceInfoJob = appScope.launch {
                deviceInfoRequests.tryEmit(Unit)
            }
        }
        log.debug("end")
    }

    @Synchronized
    fun setEnrollPending(pending: Boolean) {
        enrollPending = pending
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(DeviceCommunicationManager::class.java)
        /**
         * Sampling period for the device-info flow, in seconds.
         */
        private const val DEVICE_INFO_SAMPLE_SECONDS = 10

        @JvmStatic
        fun prepare() {
        }
    }
}
