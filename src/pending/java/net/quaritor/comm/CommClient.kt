package net.quaritor.comm

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import messaging.ActionCallback
import comm.messages.CommMessageSender
import comm.messages.ConnectionListener
import comm.messages.MessageHandler
import comm.messages.RawBufferHandler
import subscription.MuxSubscriber
import org.slf4j.LoggerFactory
import tunnel.ProxyTlsSocketFactory
import app.serial.SerialBuffer
import java.io.IOException
import java.net.Socket
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Provider

open class CommClient(
    private val commMessages: Map<Int, @JvmSuppressWildcards Provider<CommMsg>>,
    private val messageHandlers: Map<Int, @JvmSuppressWildcards MessageHandler<*>>,
    private val rawBufferHandler: RawBufferHandler,
    private val connectionHandlers: Set<@JvmSuppressWildcards ConnectionListener>,
    private val commConfig: CommConfig?,
    private val proxySocketFactory: ProxyTlsSocketFactory?,
    val senderAndroid: CommMessageSender,
    private val exceptionHandler: ActionCallback
) {
    private val runSynchronizedExceptionHandler = CoroutineExceptionHandler { _, e ->
        logger.error("Uncaught exception in runSynchronized Coroutine.", e)
    }
    /**
     * Queued runSynchronized blocks run in their own supervisor scope. Cancelling clientScope on
     * disconnect does not drop them, and one failing block does not cancel the others.
     */
    private val synchronizedScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + runSynchronizedExceptionHandler)
    val clientScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + clientExceptionHandler)
    private val subscribersScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + subscriberExceptionHandler)
    private val connectionMutex = Mutex()

    // Messages for destinations without a subscriber yet, with the jobs that expire them
    private val messageCache = ConcurrentHashMap<String, SerialBuffer>()
    private val messageCleanJobs = ConcurrentHashMap<String, Job>()

    val muxSubscribers: MutableMap<String, MuxSubscriber> = ConcurrentHashMap()

    private var socket: Socket? = null
    private var activeSocket: Socket? = null
    private var proxiedSocket: Socket? = null

    var incomingChannel: SendChannel<SerialBuffer>? = null
    var readJob: Job? = null
    var server: URI? = null
    var isDisconnecting = false

    protected open fun dispatchIncoming(buffer: SerialBuffer) {
        rawBufferHandler.handle(buffer)
    }

    /**
     * Runs [block] while holding the connection mutex.
     */
    fun runSynchronized(block: suspend () -> Unit) {
        // This returns at once and the block runs later, so callers cannot rely on it having
        // finished. Nested calls, as in the expiry job, launch a new coroutine instead of
        // re-entering the non-reentrant mutex.
        synchronizedScope.launch {
            connectionMutex.withLock { block() }
        }
    }

    fun addMuxSubscriber(uuid: String, subscriber: MuxSubscriber) {
        runSynchronized {
            muxSubscribers[uuid] = subscriber
            // Subscribers run in subscribersScope, which disconnect does not cancel as a whole.
            // Each one is stopped through subscriber.job instead.
            val job = subscribersScope.launch { runSubscriber(uuid, subscriber) }
            subscriber.job = job
            // Deliver a message that was cached before the subscriber existed
            messageCache.forEach { (destination, buffer) ->
                if (destination == uuid) {
                    // The send may suspend on a full channel, so it runs outside the mutex. The
                    // cache entry and its expiry job are dropped only after a successful send. If
                    // the channel is closed, the entry stays and the timeout still answers it.
                    subscribersScope.launch {
                        try {
                            subscriber.incomingChannel?.send(buffer)
                            messageCache.remove(destination)
                            messageCleanJobs.remove(destination)?.cancel()
                        } catch (e: ClosedSendChannelException) {
                            logger.debug("Subscriber's incoming channel is closed")
                        }
                    }
                }
            }
        }
    }

    suspend fun runSubscriber(uuid: String, subscriber: MuxSubscriber) {
        subscriber.run(uuid)
    }

    /**
     * Routing order is the subscriber for uuid (when non-null), then the subscriber for
     * destination, and otherwise the cache.
     */
    fun distributeBuffer(uuid: String?, destination: String, sotiDataBuffer: SerialBuffer, timeout: Long) {
        runSynchronized {
            if (uuid != null) {
                val subscriber = muxSubscribers[uuid]
                if (subscriber != null) {
                    subscribersScope.launch {
                        try {
                            subscriber.incomingChannel?.send(sotiDataBuffer)
                        } catch (e: ClosedSendChannelException) {
                            logger.debug("Subscriber's incoming channel is closed")
                        }
                    }
                    // This stops the fallback, so a buffer is never delivered to both subscribers.
                    return@runSynchronized
                }
            }
            val subscriber = muxSubscribers[destination]
            if (subscriber != null) {
                subscribersScope.launch {
                    try {
                        subscriber.incomingChannel?.send(sotiDataBuffer)
                    } catch (e: ClosedSendChannelException) {
                        logger.debug("Subscriber's incoming channel is closed")
                    }
                }
            } else {
                cacheDestinationMessage(destination, sotiDataBuffer, timeout)
            }
        }
    }

    /**
     * Keeps [buffer] for [destination]; if nobody picks it up within [timeout], an error response is sent.
     */
    private fun cacheDestinationMessage(destination: String, buffer: SerialBuffer, timeout: Long) {
        // There is one entry per destination, so a newer message replaces an older one still
        // waiting.
        messageCache[destination] = buffer
        // The expiry job lives in clientScope, so a disconnect cancels any pending timeouts.
        val messageCleanJob = clientScope.launch {
            // The timeout is in milliseconds; for example, 30000 waits 30 s before the error
            // response.
            delay(timeout)
            // Taking the mutex keeps expiry from interleaving with addMuxSubscriber delivering the
            // same entry.
            runSynchronized {
                val cachedBuffer = messageCache.remove(destination)
                messageCleanJobs.remove(destination)
                try {
                    val errorResponse = createErrorResponse(cachedBuffer!!)
                    senderAndroid.send(errorResponse)
                } catch (e: Exception) {
                    logger.error("Can not send error response", e)
                }
            }
        }
        // The job is stored so that a successful delivery can cancel the error response.
        messageCleanJobs[destination] = messageCleanJob
    }

    private fun createErrorResponse(buffer: SerialBuffer): CommMsg {
        return rawBufferHandler.createErrorResponse(buffer)
    }

    protected fun disconnectInternal(exception: Exception?) {
        runSynchronized {
            try {
                logger.debug("Disconnecting" + (exception?.let { " with exception: $it" } ?: ""))
                try {
                    socket?.close()
                } catch (e: IOException) {
                    logger.error("Socket closing Exception ", e)
                }
                try {
                    activeSocket?.close()
                } catch (e: IOException) {
                    logger.error("active Socket closing Exception ", e)
                }
                try {
                    proxiedSocket?.close()
                } catch (e: IOException) {
                    logger.error("proxied Socket closing Exception ", e)
                }
                socket = null
                activeSocket = null
                proxiedSocket = null
                // cancelChildren, not cancel, keeps clientScope's Job active, so onDisconnect can
                // still launch the reconnect.
                clientScope.coroutineContext[Job]?.cancelChildren(CancellationException("Disconnecting"))
                for (subscriber in muxSubscribers.values) {
                    subscriber.job?.cancel(CancellationException("Disconnecting"))
                    // Closing with the exception lets receivers see the cause once the channel is
                    // drained; a null cause closes it normally.
                    subscriber.incomingChannel?.close(exception)
                }
                senderAndroid.messageChannel?.close(exception)
                senderAndroid.bufferChannel?.close(exception)
                incomingChannel?.close(exception)
                senderAndroid.messageChannel = null
                senderAndroid.bufferChannel = null
                incomingChannel = null
                readJob = null
                if (server != null) {
                    server = null
                } else {
                    logger.error("Trying to disconnect when server = null")
                }
                onDisconnected(exception)
            } catch (e: Throwable) {
                logger.error("Exception happened during disconnecting", e)
            } finally {
                // The flag is reset in finally, so a failure partway through teardown cannot leave
                // it set.
                isDisconnecting = false
            }
        }
    }

    /**
     * Hook for subclasses, called once the connection has been torn down.
     */
    protected open fun onDisconnected(exception: Exception?) {
    }

    /**
     * The reconnect runs in clientScope, so a disconnect during the delay cancels it. Taking the
     * mutex keeps listeners from running alongside teardown or routing.
     */
    fun onDisconnect(reconnectingTimeoutMs: Long) {
        clientScope.launch {
            delay(reconnectingTimeoutMs)
            connectionMutex.withLock {
                reconnect()
            }
        }
    }

    private fun reconnect() {
        connectionHandlers.forEach { it.onReconnect() }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(CommClient::class.java)
        private val clientExceptionHandler = CoroutineExceptionHandler { _, e ->
            logger.error("Uncaught Coroutine exception", e)
        }
        private val subscriberExceptionHandler = CoroutineExceptionHandler { _, e ->
            logger.error("Uncaught Coroutine exception", e)
        }
    }
}
