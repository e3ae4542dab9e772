/*
 * Connects to the server through ServerConnection and reports whether ConnectionController
 * confirmed a device config before a timeout. connect and disconnect both run under one Mutex, so
 * only one of them changes the listener set and the connection at a time. connect first drops any
 * live connection. It then builds a channelFlow that registers a one-shot listener, sends the
 * connect request and emits a single Boolean before closing. If nothing arrives in time, the state
 * is read directly instead, and disconnect removes every listener still tracked before closing the
 * connection.
 */
package enrollment.restful.network

import com.google.inject.Inject
import app.agent.ServerConnection
import communication.CommunicationListener
import communication.ConnectionController
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import org.slf4j.LoggerFactory
import java.util.concurrent.TimeUnit

class ConnectivityWrapperNetworkManager @Inject
constructor(private val connectivityManager: ServerConnection, private val communicationManager: ConnectionController) : DsNetworkManager {

    /**
     * We need to keep track of all [CommunicationListener] added in case we need to clean them when the [disconnect] method
     * is called.
     */
    private val connectionListeners = mutableSetOf<CommunicationListener>()
    // Mutex is not reentrant, so code holding it inside connect or disconnect must not call either
    // public method again.
    private val mutex = Mutex()

    companion object {
        private val log = LoggerFactory.getLogger(ConnectivityWrapperNetworkManager::class.java)

        /**
         * Logs that a state report was requested after the connection state channel was closed.
         */
        private fun reportChannelClosed() {
            log.warn("Report state was requested but connection state flow channel is closed.")
        }
    }

    override suspend fun disconnect() {
        mutex.withLock {
            // Listeners go before the connection is closed, so a callback that comes in late finds
            // nothing registered and cannot report into a finished flow.
            for (l in connectionListeners) {
                communicationManager.removeListener(l)
            }
            connectionListeners.clear()
            connectivityManager.disconnect()
        }
    }

    override suspend fun connect(timeout: Long, timeoutUnit: TimeUnit): Boolean {
        return mutex.withLock {
            // Each connect starts from a dropped connection, so an earlier session's config can't
            // answer this request.
            disconnectIfConnected()

            /**
             * Emits the connection state once the device config is received or the connection request fails.
             */
            val connectionStateFlow = channelFlow<Boolean> {

                val internalListener = object : CommunicationListener {
                    override fun onDeviceConfigReceived() {
                        log.debug("Device config received.")
                        // The listener removes itself on its first callback, so it reports at most
                        // once per connect.
                        removeListener(this)
                        handleConnectionState(channel)
                    }
                }

                // Tracking the listener in connectionListeners lets disconnect remove it even if
                // no callback ever arrives.
                connectionListeners.add(internalListener)
                communicationManager.addListener(internalListener)

                val connectionRequest = connectivityManager.connect(true)
                // When the request can't be sent, the state is reported at once instead of waiting
                // for a callback that won't come.
                if (!connectionRequest) {
                    log.debug("We failed sending the connection request.")
                    handleConnectionState(channel)
                }

                // The producer stays alive until the channel closes, either from
                // handleConnectionState or because first() or the timeout cancels collection; the
                // block removes the listener on every one of these paths.
                awaitClose {
                    removeListener(internalListener)
                }
            }

            // For example, timeout 5 with SECONDS gives 5000 ms; first() takes one value and
            // cancels the flow, and the result is null only when time runs out.
            val result = withTimeoutOrNull(timeoutUnit.toMillis(timeout)) {
                connectionStateFlow.first()
            }

            // If result is not null, it means that the flow return a result.
            result ?: run {
                // The cancelled flow has already removed its listener here, so the state is read
                // straight from the controller.
                log.debug("Timeout for connection is out.")
                checkConnectionState()
            }
        }
    }

    private fun disconnectIfConnected() {
        if (communicationManager.isConnected) {
            log.debug("We have a connection and we need to kill the connection.")
            val disconnectRequest = connectivityManager.disconnect()
            log.debug("Disconnect request state is {}. isConnected: {}", disconnectRequest, communicationManager.isConnected)
        } else {
            log.debug("Disconnect is not required.")
        }
    }

    private fun logConnectionStatus() {
        // Log the connection flow state.
        log.debug(
            "isDeviceConfigMessageReceived:{} , isConnected: {}",
            communicationManager.requestDisconnect(),
            communicationManager.isConnected
        )
    }

    /**
     * Removes the listener and the connection message listener internally.
     */
    private fun removeListener(listener: CommunicationListener) {
        connectionListeners.remove(listener)
        communicationManager.removeListener(listener)
    }

    private fun handleConnectionState(channel: SendChannel<Boolean>) {
        // A second report for a flow that already closed its channel only logs and sends nothing.
        if (channel.isClosedForSend) {
            reportChannelClosed()
        } else {
            logConnectionStatus()
            // The value of requestDisconnect() is taken as whether the device config arrived; when
            // it is false, any half-open connection is dropped before false is sent.
            val receivedDeviceConfig = communicationManager.requestDisconnect()
            if (!receivedDeviceConfig) {
                disconnectIfConnected()
            }
            channel.trySendBlocking(receivedDeviceConfig)
            // Closing after the single send ends the flow and triggers its awaitClose cleanup.
            channel.close()
        }
    }

    // Follows the same rule as handleConnectionState but returns the value directly, for the
    // timeout path where no channel is left.
    private fun checkConnectionState(): Boolean {
        logConnectionStatus()
        val receivedDeviceConfig = communicationManager.requestDisconnect()
        if (!receivedDeviceConfig) {
            disconnectIfConnected()
        }
        return receivedDeviceConfig
    }
}
