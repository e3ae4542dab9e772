/*
 * Keeps a client connection for wire messages and routes what arrives to mux subscribers, caches
 * or message handlers. The outer CommClient routes buffers to subscribers by uuid or destination.
 * It parks undeliverable buffers with an expiry job that sends an error reply, tears down its
 * sockets and channels, and asks ConnectionListeners to reconnect after a delay. The nested Full
 * class owns the connection itself: connectInternal opens a socket to the first reachable
 * configured server, and setupCurrentServer starts write, read and process coroutines joined by
 * channels. readIncoming fans frames out by message type, and disconnect tears it all down before
 * onDisconnect schedules the next attempt. In both classes, changes to connection state run as
 * coroutines queued on a mutex, so callers return at once and those blocks never overlap.
 */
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
import comm.messages.ActionCallback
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
import app.accounts.DeploymentServer
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull
import comm.messages.SecurityModule
import comm.messages.SignatureVerifier
import comm.messages.SignatureVerificationException
import subscription.MuxCallback
import org.slf4j.Logger
import proxy2.ProxySettings
import tunnel.WireMessageParser
import tunnel.MobiControlWireProtocol
import tunnel.WireMessageChannel
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.net.ssl.SSLSocket
import kotlin.coroutines.coroutineContext

/**
 * Routes incoming buffers to MuxSubscriber instances and owns the teardown of a socket connection;
 * changes to subscribers, the message cache and the sockets go through runSynchronized.
 */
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
    /**
     * Logs failures from runSynchronized blocks; with the SupervisorJob below, one failing block
     * cancels neither the scope nor later blocks.
     */
    private val runSynchronizedExceptionHandler = CoroutineExceptionHandler { _, e ->
        logger.error("Uncaught exception in runSynchronized Coroutine.", e)
    }
    private val synchronizedScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + runSynchronizedExceptionHandler)
    /**
     * disconnectInternal cancels only this scope's children, which drops pending cache expiry jobs
     * but leaves queued synchronized blocks and subscriber deliveries running.
     */
    val clientScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + clientExceptionHandler)
    private val subscribersScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + subscriberExceptionHandler)
    /**
     * Serializes runSynchronized blocks and the reconnect started by onDisconnect.
     */
    private val connectionMutex = Mutex()

    // Messages for destinations without a subscriber yet, with the jobs that expire them
    private val messageCache = ConcurrentHashMap<String, SerialBuffer>()
    /**
     * Entries in the two maps are added and removed together under the same destination key.
     */
    private val messageCleanJobs = ConcurrentHashMap<String, Job>()

    /**
     * Keyed by the uuid given to addMuxSubscriber; distributeBuffer also looks destinations up
     * here, so a destination reaches a subscriber only if it equals that key.
     */
    val muxSubscribers: MutableMap<String, MuxSubscriber> = ConcurrentHashMap()

    /**
     * Up to three sockets per connection; disconnectInternal closes each one separately and then
     * clears them.
     */
    private var socket: Socket? = null
    private var activeSocket: Socket? = null
    private var proxiedSocket: Socket? = null

    /**
     * Closed with the disconnect exception and cleared by disconnectInternal, together with
     * readJob and server.
     */
    var incomingChannel: SendChannel<SerialBuffer>? = null
    var readJob: Job? = null
    var server: URI? = null
    /**
     * Reset to false when disconnectInternal finishes, even if the teardown throws.
     */
    var isDisconnecting = false

    /**
     * Hands each incoming buffer to the raw buffer handler; subclasses may override this to wrap
     * or replace it.
     */
    protected open fun dispatchIncoming(buffer: SerialBuffer) {
        rawBufferHandler.handle(buffer)
    }

    /**
     * Runs [block] while holding the connection mutex.
     */
    fun runSynchronized(block: suspend () -> Unit) {
        // Returns at once; the block runs later on synchronizedScope after taking connectionMutex,
        // so no two blocks run together, and an exception in one is only logged.
        synchronizedScope.launch {
            connectionMutex.withLock { block() }
        }
    }

    /**
     * Registers subscriber under uuid, starts its run loop and hands over any buffer cached for
     * that uuid; all of this happens later, inside runSynchronized.
     */
    fun addMuxSubscriber(uuid: String, subscriber: MuxSubscriber) {
        runSynchronized {
            muxSubscribers[uuid] = subscriber
            // The job is kept on the subscriber so disconnectInternal can cancel the run loop.
            val job = subscribersScope.launch { runSubscriber(uuid, subscriber) }
            subscriber.job = job
            // Deliver a message that was cached before the subscriber existed
            messageCache.forEach { (destination, buffer) ->
                if (destination == uuid) {
                    // The send runs in its own coroutine, so the mutex is released without waiting
                    // on the subscriber's channel.
                    subscribersScope.launch {
                        try {
                            subscriber.channel?.send(buffer)
                            // The cache entry and its expiry job are dropped only after the send
                            // succeeds; if the channel is closed, the buffer stays cached and the
                            // expiry job still sends the error response.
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

    /**
     * Suspends for as long as subscriber.run does; this is the body of the job stored in
     * subscriber.job.
     */
    suspend fun runSubscriber(uuid: String, subscriber: MuxSubscriber) {
        subscriber.run(uuid)
    }

    /**
     * Delivers to the subscriber registered under uuid if there is one, otherwise to the one under
     * destination, otherwise caches the buffer for timeout ms. For example, with uuid "a"
     * unregistered and a subscriber under "b", a buffer for destination "b" goes to that
     * subscriber.
     */
    fun distributeBuffer(uuid: String?, destination: String, sotiDataBuffer: SerialBuffer, timeout: Long) {
        runSynchronized {
            if (uuid != null) {
                val subscriber = muxSubscribers[uuid]
                if (subscriber != null) {
                    subscribersScope.launch {
                        try {
                            subscriber.channel?.send(sotiDataBuffer)
                        } catch (e: ClosedSendChannelException) {
                            logger.debug("Subscriber's incoming channel is closed")
                        }
                    }
                    // Skips the destination lookup once the uuid's subscriber has taken the
                    // buffer.
                    return@runSynchronized
                }
            }
            val subscriber = muxSubscribers[destination]
            if (subscriber != null) {
                subscribersScope.launch {
                    try {
                        subscriber.channel?.send(sotiDataBuffer)
                    } catch (e: ClosedSendChannelException) {
                        logger.debug("Subscriber's incoming channel is closed")
                    }
                }
            } else {
                // Runs inside the synchronized block, so caching cannot interleave with
                // addMuxSubscriber scanning the cache.
                cacheDestinationMessage(destination, sotiDataBuffer, timeout)
            }
        }
    }

    /**
     * Keeps [buffer] for [destination]; if nobody picks it up within [timeout], an error response is sent.
     */
    private fun cacheDestinationMessage(destination: String, buffer: SerialBuffer, timeout: Long) {
        // There is one entry per destination, so a newer message replaces an older one still
        // waiting and cancels its expiry job.
        messageCleanJobs.remove(destination)?.cancel()
        messageCache[destination] = buffer
        // The expiry job lives in clientScope, so disconnectInternal cancels it and no error
        // response is sent for a message cached before the disconnect.
        val messageCleanJob = clientScope.launch {
            delay(timeout)
            // Removal happens under the mutex, so it cannot race with addMuxSubscriber delivering
            // the same buffer.
            runSynchronized {
                val cachedBuffer = messageCache.remove(destination)
                messageCleanJobs.remove(destination)
                // A failure while building or sending the error response is only logged; the cache
                // entry is already gone by then.
                try {
                    val errorResponse = createErrorResponse(cachedBuffer!!)
                    senderAndroid.send(errorResponse)
                } catch (e: Exception) {
                    logger.error("Can not send error response", e)
                }
            }
        }
        messageCleanJobs[destination] = messageCleanJob
    }

    private fun createErrorResponse(buffer: SerialBuffer): CommMsg {
        return rawBufferHandler.createErrorResponse(buffer)
    }

    /**
     * Tears down the connection under the mutex: sockets, client jobs, subscriber jobs and every
     * channel, and then calls onDisconnected. A non-null exception becomes the close cause seen by
     * anyone still receiving from those channels. Subscribers remain in muxSubscribers.
     */
    protected fun disconnectInternal(exception: Exception?) {
        runSynchronized {
            try {
                logger.debug("Disconnecting" + (exception?.let { " with exception: $it" } ?: ""))
                try {
                    // Each close has its own try, so one failing socket does not stop the others
                    // from closing.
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
                // Cancels cache expiry jobs and any other coroutine started in clientScope; the
                // scope itself stays usable for later launches.
                clientScope.coroutineContext[Job]?.cancelChildren(CancellationException("Disconnecting"))
                // Subscriber jobs run in subscribersScope, which is not cancelled as a whole, so
                // each one is cancelled here.
                for (subscriber in muxSubscribers.values) {
                    subscriber.job?.cancel(CancellationException("Disconnecting"))
                    subscriber.channel?.close(exception)
                }
                senderAndroid.outgoingChannel?.close(exception)
                senderAndroid.sendCompleteChannel?.close(exception)
                incomingChannel?.close(exception)
                // Cleared after closing, so later safe-call sends through these fields find no
                // channel and do nothing.
                senderAndroid.outgoingChannel = null
                senderAndroid.sendCompleteChannel = null
                incomingChannel = null
                readJob = null
                // A null server here means the teardown ran without a live connection, which is
                // only logged.
                if (server != null) {
                    server = null
                } else {
                    logger.error("Trying to disconnect when server = null")
                }
                onDisconnected(exception)
            } catch (e: Throwable) {
                logger.error("Exception happened during disconnecting", e)
            } finally {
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
     * Waits reconnectingTimeoutMs, then asks every ConnectionListener to reconnect while holding
     * connectionMutex, so this cannot overlap a runSynchronized block.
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
        /**
         * Logs uncaught failures from clientScope coroutines such as cache expiry jobs.
         */
        private val clientExceptionHandler = CoroutineExceptionHandler { _, e ->
            logger.error("Uncaught Coroutine exception", e)
        }
        private val subscriberExceptionHandler = CoroutineExceptionHandler { _, e ->
            logger.error("Uncaught Coroutine exception", e)
        }
    }

    /**
     * Owns a live connection: opens the socket, runs the read, write and process coroutines,
     * routes frames to mux subscribers or message handlers, and reconnects after a disconnect. It
     * keeps its own subscriber map, keyed by generated uuids, and its own pending-message cache,
     * keyed by caller package.
     */
    open class Full(
        messageProviders: Map<Int, Provider<CommMsg>>,
        private val messageHandlers: Map<Int, MessageHandler<*>>,
        private val rawBufferHandler: RawBufferHandler,
        connectionHandlers: Set<ConnectionListener>,
        private val connectionSettingsProvider: CommConfig?,
        private val socketFactory: ProxyTlsSocketFactory?,
        val commMessageSender: CommMessageSender,
        val clientCoroutineScope: CoroutineScope,
        private val controllingScope: CoroutineScope,
        private val exceptionHandler: ActionCallback,
    ) {

        /**
         * Injected constructor; it creates fresh client and controlling scopes, which the primary
         * constructor otherwise takes as arguments.
         */
        @Inject
        constructor(
            messageProviders: Map<Int, @JvmSuppressWildcards Provider<CommMsg>>,
            messageHandlers: Map<Int, MessageHandler<*>>,
            rawBufferHandler: RawBufferHandler,
            connectionHandlers: Set<ConnectionListener>,
            connectionSettingsProvider: CommConfig?,
            socketFactory: ProxyTlsSocketFactory?,
            commMessageSender: CommMessageSender,
            exceptionHandler: ActionCallback,
        ) : this(
            messageProviders,
            messageHandlers,
            rawBufferHandler,
            connectionHandlers,
            connectionSettingsProvider,
            socketFactory,
            commMessageSender,
            createClientScope(),
            createControllingScope(),
            exceptionHandler,
        )

        /**
         * Held by every runSynchronized action and by the delayed reconnect in onDisconnect, so
         * connectInternal, the disconnect teardown and the pending cache never run at the same
         * time.
         */
        private val connectMutex: Mutex = Mutex()
        /**
         * Set by connectAsync and cleared at the start of connectInternal; the read and write
         * loops check it only to log an expected disconnect at debug level instead of error.
         */
        private val disconnectRequested: AtomicBoolean = AtomicBoolean()
        /**
         * Given to every deserialize and parse call; its lambda yields the configured serviceName,
         * or null when there are no settings.
         */
        private val messageBufferProvider: SignatureVerifier = SignatureVerifier { connectionSettingsProvider?.serviceName }
        /**
         * Parses non-raw frames into CommMsg objects using the message providers.
         */
        private val messageParser: WireMessageParser = SecurityModule.INSTANCE.createMessageDispatcher(messageProviders)

        /**
         * Non-null exactly while a connection is set up: setupCurrentServer sets it and disconnect
         * clears it. connectInternal, disconnect and addMuxSubscriber use it as the connected
         * flag. The synchronized accessors matter because the read and write coroutines call
         * disconnect from other threads.
         */
        @get:Synchronized
        @set:Synchronized
        var currentServer: DeploymentServer? = null

        /**
         * Sockets of the current connection: the proxy tunnel, the socket made by the factory, and
         * the one the protocol reads. disconnect closes all three.
         */
        private var proxySocket: Socket? = null
        private var socket: Socket? = null
        private var currentSocket: Socket? = null
        /**
         * Framed reader and writer over currentSocket, replaced on each connect.
         */
        var frameReader: WireMessageChannel? = null
        /**
         * Unbounded queue from readIncoming to processIncoming, so reading frames never waits on
         * message handling.
         */
        var incomingChannel: Channel<SerialBuffer>? = null

        /**
         * While true, connectInternal stops trying servers and onDisconnect schedules no
         * reconnect.
         */
        @get:Synchronized
        @set:Synchronized
        var paused = false

        /**
         * Set before the teardown is queued and cleared at its end, so a second disconnect in
         * between only logs a warning.
         */
        @get:Synchronized
        @set:Synchronized
        var disconnecting = false

        /**
         * Pending COMM_MUX buffers and their expiry jobs, keyed by destination package; a null key
         * is allowed. These are plain HashMaps because every access happens inside a
         * runSynchronized block.
         */
        private val pendingBuffers: HashMap<String?, SerialBuffer> = HashMap<String?, SerialBuffer>()
        private val pendingJobs: HashMap<String?, Job> = HashMap<String?, Job>()

        // Forwards connection state changes to every mux subscriber
        private val muxConnectionListener = object : ConnectionListener {
            override fun onDisconnected(ex: Exception?) {
                for ((key, value) in muxSubscribers) {
                    distributeCallback(key, value) {
                        it.onDisconnected()
                    }
                }
            }

            override fun onConnecting(server: DeploymentServer) {
                for ((key, value) in muxSubscribers) {
                    distributeCallback(key, value) {
                        it.onConnecting()
                    }
                }
            }

            override fun onConnected(server: DeploymentServer) {
                for ((key, value) in muxSubscribers) {
                    distributeCallback(key, value) {
                        it.onConnected()
                    }
                }
            }
        }

        /**
         * The mux listener is added after the injected handlers; Set plus keeps insertion order,
         * so the mux listener is notified last.
         */
        private val connectionHandlers: Set<ConnectionListener> = connectionHandlers + muxConnectionListener
        /**
         * Read by readIncoming while addMuxSubscriber and removeMuxSubscriber change it from other
         * threads, so a concurrent map is used.
         */
        val muxSubscribers: MutableMap<String, MuxSubscriber> = ConcurrentHashMap<String, MuxSubscriber>()

        /**
         * Runs action on the subscriber's callback and contains any failure. A
         * DeadObjectException, matched by class name so no Android type is referenced, removes the
         * subscriber; other failures leave it registered.
         */
        private fun distributeCallback(key: String, value: MuxSubscriber, action: (MuxCallback) -> Unit) {
            try {
                action(value.callback)
            } catch (ex: Exception) {
                LOG.error("Error with callback {}", value, ex)

                // Remove subscribers if callback RemoteException is DeadObjectException
                if (ex.javaClass.name == "android.os.DeadObjectException") {
                    removeMuxSubscriber(key)
                }
            }
        }

        /**
         * Tears the connection down, one teardown at a time. The guard runs on the caller's thread
         * and the teardown is queued on the mutex. The teardown cancels the client coroutines,
         * stops the channels, closes the sockets, clears currentServer and then calls
         * onDisconnect.
         */
        fun disconnect(ex: Exception?) {
            val alreadyDisconnected = currentServer == null
            val alreadyDisconnecting = disconnecting
            if (alreadyDisconnecting || alreadyDisconnected) {
                LOG.warn("Trying to disconnect while already disconnecting ($alreadyDisconnecting) or disconnected ($alreadyDisconnected) with exception: $ex")
            } else {
                disconnecting = true
                runSynchronized {
                    LOG.debug(DISCONNECTING_REASON)
                    // Cancels the read, write, process and mux coroutines. Each one catches the
                    // cancellation and calls disconnect again, which by then finds disconnecting
                    // set or currentServer null and only logs a warning.
                    clientCoroutineScope.coroutineContext.cancelChildren(CancellationException(DISCONNECTING_REASON))
                    // A write loop cancelled before it ran has no finally to close these, and closing
                    // leaves a sender already suspended on the rendezvous outgoing channel waiting for a
                    // receiver that is gone: cancelling resumes it with an exception.
                    commMessageSender.outgoingChannel?.cancel()
                    commMessageSender.sendCompleteChannel?.close(ex)
                    // Closes each socket in turn, which also ends any blocking read on it; a
                    // failing close is logged and the rest still close.
                    for (openSocket in listOf(currentSocket, socket, proxySocket)) {
                        try {
                            openSocket?.close()
                        } catch (e: IOException) {
                            LOG.debug("Failed to close socket", e)
                        }
                    }
                    currentSocket = null
                    socket = null
                    proxySocket = null
                    currentServer = null
                    disconnecting = false
                    // Runs inside the mutex block, so any reconnect it schedules waits until this
                    // block releases the lock.
                    onDisconnect(ex)
                }
            }
        }

        /**
         * Marks the disconnect as requested so the failing read and write loops log quietly, then
         * tears down; reconnection follows from onDisconnect unless paused or disabled.
         */
        open fun connectAsync() {
            disconnectRequested.set(true)
            disconnect(null)
        }

        /**
         * Clears paused before connecting, so connectInternal does not break out of its server
         * loop at once.
         */
        fun resume() {
            paused = false
            connect()
        }

        /**
         * Sets paused first, so the onDisconnect that follows the teardown schedules no reconnect.
         */
        fun pause() {
            paused = true
            connectAsync()
        }

        /**
         * Stops the subscriber's processing job and channel and drops it from the map; an unknown
         * uuid is ignored. This runs on the caller's thread without the mutex.
         */
        fun removeMuxSubscriber(uuid: String) {
            val subscriber = muxSubscribers[uuid] ?: return

            subscriber.job?.cancel()
            subscriber.channel?.close()
            muxSubscribers.remove(uuid)

            LOG.warn("Removed: {}", uuid)
        }

        /**
         * Registers subscriber under a random uuid and returns that uuid at once; the rest runs
         * later under the mutex. If connected and not yet started, the subscriber gets an
         * unbounded channel and a processing job, then hears onConnected; if disconnected, it
         * hears onDisconnected. Finally, a COMM_MUX buffer pending for its callerPackage is handed
         * over if the subscriber handles that message type.
         */
        fun addMuxSubscriber(subscriber: MuxSubscriber): String {
            val uuid = UUID.randomUUID().toString()
            // Put in the map before the block runs, so a connect in between can already start it
            // through launchMuxSubscribers; the job == null check below stops a second start.
            muxSubscribers[uuid] = subscriber

            runSynchronized {
                muxSubscribers[uuid]?.let { added ->
                    if (currentServer == null) {
                        distributeCallback(uuid, added) { it.onDisconnected() }
                    } else if (added.job == null) {
                        added.channel = Channel(Channel.UNLIMITED)
                        added.job = clientCoroutineScope.launch(CoroutineName(PROCESS_MUX_INCOMING_NAME)) {
                            processMuxIncoming(uuid, added)
                        }
                        distributeCallback(uuid, added) { it.onConnected() }
                    }
                }

                // Hand over a message that was cached for this subscriber's package
                val current = muxSubscribers[uuid] ?: return@runSynchronized
                val destination = current.callerPackage
                val cached = pendingBuffers[destination] ?: return@runSynchronized
                val messageType = getMessageType(cached)
                // A buffer of a type the subscriber does not handle stays pending, and its expiry
                // job later sends the mux reply.
                if (messageType !in current.handleTypes) return@runSynchronized
                // The trailing Unit keeps the result non-null even when channel is null, so null
                // means only that the 1000 ms timeout elapsed; in that case the pending entry and
                // its expiry job are kept.
                val delivered = withTimeoutOrNull(1000L) {
                    current.channel?.send(cached)
                    pendingBuffers.remove(destination)
                    pendingJobs.remove(destination)?.cancel()
                    Unit
                }
                if (delivered == null) {
                    LOG.error("Timeout exceeded")
                }
            }

            return uuid
        }

        /**
         * Masks each byte with 0xff to get its unsigned value, so byte -5 becomes 251; duplicate
         * types collapse in the set.
         */
        fun subscribeTypes(handleTypes: ByteArray, callback: MuxCallback, callerPackage: String): String {
            val typeList: MutableList<Int> = ArrayList<Int>(handleTypes.size)
            for (type in handleTypes) {
                typeList.add(type.toInt() and 0xff)
            }
            val typeSet: Set<Int> = typeList.toSet()
            return addMuxSubscriber(MuxSubscriber(typeSet, callback, callerPackage))
        }

        /**
         * Queues connectInternal on the mutex and returns before any connection attempt.
         */
        open fun connect() {
            runSynchronized {
                connectInternal()
            }
        }

        /**
         * Launches action on the controlling scope under connectMutex; actions never overlap, and
         * an exception is logged without cancelling the scope or later actions.
         */
        protected fun runSynchronized(action: suspend () -> Unit) {
            controllingScope.launch(
                CoroutineName(CONTROLLING_MUTEX_NAME) + CoroutineExceptionHandler { _, throwable ->
                    LOG.error("Uncaught exception in synchronized action", throwable)
                }
            ) {
                connectMutex.withLock {
                    action()
                }
            }
        }

        /**
         * Read loop: receives frames from frameReader and passes each to distributeBuffer until an
         * error, a cancellation or a null frame. Any of these ends in disconnect. On exit it
         * closes incomingChannel and every subscriber channel, which ends processIncoming's wait.
         */
        internal suspend fun readIncoming() {
            LOG.debug("Started")
            try {
                while (true) {
                    if (!coroutineContext.isActive) {
                        LOG.debug("Coroutine is not active")
                        disconnect(null)
                        break
                    }
                    // A missing reader and a null frame are both treated as a failed read.
                    val buffer = frameReader?.receiveMessage() ?: throw IOException("read null buffer")
                    distributeBuffer(buffer)
                }
            } catch (e: Exception) {
                if (e is CancellationException) {
                    LOG.debug(COROUTINE_CANCELLED_MESSAGE)
                    disconnect(e)
                    // Rethrown so the coroutine finishes as cancelled.
                    throw e
                }
                if (disconnectRequested.get()) {
                    LOG.debug("Socket read cancelled due to requested disconnect")
                } else {
                    LOG.error("Socket read failed, disconnecting", e)
                }
                disconnect(e)
            } finally {
                incomingChannel?.close()
                for (subscriber in muxSubscribers.values) {
                    subscriber.channel?.close()
                }
                LOG.debug("Terminated")
            }
        }

        /**
         * Process loop: takes buffers from incomingChannel and dispatches them. Each wait is
         * bounded by settings.connectTimeout, so some frame must arrive within that time; with
         * connectTimeout 30000, a 30 s gap throws the pulse timeout exception and disconnects.
         * Without settings the loop simply stops, with no disconnect.
         */
        internal suspend fun processIncoming() {
            LOG.debug("Started")
            try {
                while (true) {
                    if (!coroutineContext.isActive) {
                        LOG.debug("Coroutine is not active")
                        disconnect(null)
                        break
                    }
                    val settings = connectionSettingsProvider ?: break
                    val timeout = settings.connectTimeout
                    LOG.debug("awaiting next message. IncomingMessageQueue will time out in {} ms.", timeout)
                    if (!coroutineContext.isActive) {
                        LOG.debug("Coroutine is not active before pulse timeout")
                        disconnect(null)
                        break
                    }
                    val buffer = withTimeoutOrNull(timeout.toLong()) {
                        // A null incomingChannel also yields null here and ends in the same
                        // timeout exception.
                        incomingChannel?.receive()
                    } ?: throw Exception("pulse message timeout! switch to disconnecting")
                    dispatchIncoming(buffer)
                }
            } catch (e: Exception) {
                if (e is CancellationException) {
                    LOG.debug(COROUTINE_CANCELLED_MESSAGE, e)
                    disconnect(e)
                    throw e
                }
                // A closed channel is expected after readIncoming ends and is logged at debug
                // level. A signature failure goes to exceptionHandler.onStatus, and anything else
                // is logged as an error. Every case then disconnects.
                when (e) {
                    is ClosedReceiveChannelException -> LOG.debug("Receive channel closed")
                    is SignatureVerificationException -> exceptionHandler.onStatus(e)
                    else -> LOG.error("Exception while processing Message Queue", e)
                }
                disconnect(e)
            } finally {
                incomingChannel?.close()
                LOG.debug("Terminated")
            }
        }

        /**
         * Per-subscriber loop: forwards each buffer's bytes, from offset 0 for remaining() bytes,
         * to the subscriber's callback. Failures other than cancellation are logged and the loop
         * continues; a DeadObjectException removes the subscriber, whose cancelled job then ends
         * the loop.
         */
        internal suspend fun processMuxIncoming(uuid: String, subscriber: MuxSubscriber) {
            LOG.debug("Started")
            while (coroutineContext.isActive) {
                try {
                    val buffer = subscriber.channel?.receive() ?: throw Exception("null buffer")
                    subscriber.callback.onDataReceived(buffer.data, 0, buffer.remaining())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    LOG.error("Exception while processing Mux Message Queue: {}", subscriber, e)
                    if (e.javaClass.name == "android.os.DeadObjectException") {
                        removeMuxSubscriber(uuid)
                    }
                }
            }
            LOG.debug("Terminated")
        }

        /**
         * Write loop: takes each buffer from the rendezvous outgoing channel, writes it through
         * frameReader, then sends true on sendCompleteChannel, which waits until the sender takes
         * it. A null result, as with no outgoing channel, is logged but still acknowledged.
         */
        internal suspend fun writeOutGoing() {
            LOG.debug("Started")
            try {
                while (coroutineContext.isActive) {
                    val buffer = commMessageSender.outgoingChannel?.receive()
                    if (buffer != null) {
                        frameReader?.sendMessage(buffer)
                    } else {
                        LOG.error("Buffer to write is null")
                    }
                    commMessageSender.sendCompleteChannel?.send(true)
                }
                LOG.debug("Coroutine is not active")
                disconnect(null)
            } catch (e: Exception) {
                if (e is CancellationException) {
                    LOG.debug(COROUTINE_CANCELLED_MESSAGE, e)
                    disconnect(e)
                    throw e
                }
                when {
                    e is ClosedReceiveChannelException -> LOG.debug("Receive channel closed")
                    e is ClosedSendChannelException -> LOG.debug("Send channel closed")
                    disconnectRequested.get() -> LOG.debug("Socket write cancelled due to requested disconnect")
                    else -> LOG.error("Socket write failed, disconnecting", e)
                }
                disconnect(e)
            } finally {
                // trySend succeeds only if a receiver is already waiting on the rendezvous
                // channel, so a sender blocked on its acknowledgement gets false instead of
                // hanging; otherwise a warning is logged.
                val result = commMessageSender.sendCompleteChannel?.trySend(false)
                if (result == null || !result.isSuccess) {
                    LOG.warn("Couldn't send (false) to sendComplete channel. ChannelResult is $result")
                }
                // Closing both channels makes later sends through the sender fail rather than wait
                // for a loop that has ended.
                commMessageSender.outgoingChannel?.close()
                commMessageSender.sendCompleteChannel?.close()
                LOG.debug("Terminated")
            }
        }

        /**
         * Gives each registered subscriber a fresh unbounded channel and a processing job on
         * clientCoroutineScope; the previous connection's read loop closed the old channels when
         * it ended.
         */
        fun launchMuxSubscribers() {
            for (entry in muxSubscribers.entries) {
                entry.value.channel = Channel(Channel.UNLIMITED)
                val proc = clientCoroutineScope.launch(CoroutineName(PROCESS_MUX_INCOMING_NAME)) {
                    processMuxIncoming(entry.key, entry.value)
                }
                entry.value.job = proc
            }
        }

        /**
         * Installs a new connection. The channels are created and currentServer is set before the
         * three loops start, because each loop reads these fields as soon as it runs; mux
         * subscribers start last.
         */
        fun setupCurrentServer(s: Socket, timeout: Int, currentServer: DeploymentServer) {
            currentSocket = s
            frameReader = MobiControlWireProtocol(s, timeout)
            // Both sender channels are rendezvous channels, so a send waits for the write loop and
            // the acknowledgement waits for the sender.
            commMessageSender.outgoingChannel = Channel<SerialBuffer>()
            commMessageSender.sendCompleteChannel = Channel<Boolean>()
            incomingChannel = Channel(Channel.UNLIMITED)
            this.currentServer = currentServer
            clientCoroutineScope.launch(CoroutineName("write-outgoing-coroutine")) {
                writeOutGoing()
            }
            clientCoroutineScope.launch(CoroutineName("read-incoming-coroutine")) {
                readIncoming()
            }
            clientCoroutineScope.launch(CoroutineName("process-incoming-coroutine")) {
                processIncoming()
            }
            launchMuxSubscribers()
        }

        /**
         * Schedules a reconnect after retryInterval ms unless paused or disabled, then reports the
         * disconnect to every connection handler, the mux listener included. With no settings it
         * does neither.
         */
        fun onDisconnect(ex: Exception?) {
            LOG.debug("onDisconnect with exception $ex")
            val settings = connectionSettingsProvider ?: return

            if (!paused && settings.isEnabled) {
                val retryInterval = settings.retryInterval
                LOG.debug("Auto reconnecting in $retryInterval ms")
                // The retry takes connectMutex directly and runs connectInternal, which returns
                // early if a connection already exists by then.
                controllingScope.launch(CoroutineName(CONTROLLING_MUTEX_NAME)) {
                    delay(retryInterval.toLong())
                    connectMutex.withLock {
                        connectInternal()
                    }
                }
            }

            for (handler in connectionHandlers) {
                try {
                    // Each handler is notified in its own try, so one failing handler does not
                    // stop the rest.
                    handler.onDisconnected(ex)
                } catch (e: Exception) {
                    LOG.error("Failed to notify onDisconnected event for connection handler", e)
                }
            }
        }

        /**
         * Opens a tunnel through the proxy to the server's host and port, layers TLS over it and
         * completes the handshake. Both sockets are stored in fields so disconnect closes them.
         * Any failure is logged and returns null, and the caller then tries a direct connection.
         */
        private fun connectViaProxy(server: DeploymentServer, proxy: ProxySettings): Socket? {
            val factory = socketFactory ?: return null
            return try {
                val proxyAddress = proxy.address
                LOG.debug("Connecting via proxy to: {}", proxyAddress)
                val targetAddress = InetSocketAddress(server.host, server.port)
                val tunnel = proxy.type.createConnectedProxySocket(factory, proxyAddress, targetAddress)
                proxySocket = tunnel
                val sslSocket: SSLSocket = factory.createTunneledSslSocket(server, proxyAddress, tunnel, 0, false)
                sslSocket.startHandshake()
                socket = sslSocket
                sslSocket
            } catch (e: Exception) {
                LOG.error("Error connecting to Server:", e)
                null
            }
        }

        /**
         * Creates a TLS or plain socket depending on the factory and connects within
         * CONNECT_TIMEOUT_MS, 30 s. Unlike the proxy path, failures propagate to connectInternal.
         */
        private fun connectDirect(server: DeploymentServer): Socket? {
            val factory = socketFactory ?: return null
            LOG.debug("Connecting directly")
            socket =
                if (factory.isTlsEnabled) {
                    factory.createSslSocket(server, 0, false)
                } else {
                    factory.createPlainSocket(0)
                }
            socket?.connect(server.toSocketAddress(), CONNECT_TIMEOUT_MS)
            return socket
        }

        /**
         * Runs under connectMutex and tries each configured server in order until one connects,
         * first through a proxy when createHandler returns proxy settings, then directly.
         * onConnecting fires for every server tried and onConnected only for the one that
         * connects. If the first of two servers fails and the second connects, handlers see
         * onConnecting twice and onConnected once.
         */
        private fun connectInternal() {
            LOG.debug("Connecting")
            // A new attempt is not a requested disconnect, so later read or write failures are
            // logged as errors.
            disconnectRequested.set(false)
            val settings = connectionSettingsProvider
            if (settings == null) {
                LOG.error("ConnectionSettingsProvider is null")
                return
            }
            // A set currentServer means already connected, so a connect queued after a successful
            // one does nothing.
            if (currentServer != null) {
                LOG.debug("Already connected")
                return
            }
            for (server in settings.config) {
                if (paused) break
                for (handler in connectionHandlers) {
                    try {
                        handler.onConnecting(server)
                    } catch (ex: Exception) {
                        LOG.error("Failed to notify onConnecting event for connection handler", ex)
                    }
                }
                try {
                    var newSocket = settings.createHandler(server)?.let { proxy -> connectViaProxy(server, proxy) }
                    if (newSocket == null) {
                        newSocket = connectDirect(server)
                    }
                    when {
                        newSocket == null -> {
                            LOG.error("Client Socket is null")
                        }
                        !newSocket.isConnected -> {
                            LOG.error("Client Socket is not connected")
                        }
                        else -> {
                            LOG.debug("Created socket: {} [{}]", newSocket, newSocket.hashCode())
                            setupCurrentServer(newSocket, settings.connectTimeout, server)
                        }
                    }
                    // A null or unconnected socket leaves currentServer null, so the next server
                    // is tried.
                    if (currentServer == null) {
                        continue
                    }
                    for (handler in connectionHandlers) {
                        try {
                            handler.onConnected(server)
                        } catch (ex: Exception) {
                            LOG.error("Failed to notify onConnected event for connection handler", ex)
                        }
                    }
                } catch (e: Exception) {
                    LOG.error("Error connecting to Server:", e)
                    continue
                }
                break
            }

            // If every server failed while not paused, onDisconnect schedules another pass after
            // retryInterval; with an empty config, no retry is scheduled.
            if (currentServer == null && settings.config.size() > 0 && !paused) {
                onDisconnect(null)
            }

            LOG.debug("End")
        }

        @Throws(IOException::class, SignatureVerificationException::class)
        private fun extractDestination(buffer: SerialBuffer): String? {
            return parseMuxMessage(buffer).destination
        }

        @Throws(IOException::class, SignatureVerificationException::class)
        private fun parseMuxMessage(buffer: SerialBuffer): CommMuxMsg {
            // 251 is the COMM_MUX message type
            val message = CommMuxMsg(251)
            // Deserializes from a new SerialBuffer over buffer.data, so the position of buffer
            // itself stays where the caller left it.
            message.deserialize(SerialBuffer(buffer.data), messageBufferProvider)
            return message
        }

        // Builds the reply for a COMM_MUX message that could not be delivered
        @Throws(IOException::class, SignatureVerificationException::class)
        private fun createMuxReply(buffer: SerialBuffer): CommMsg {
            val request = parseMuxMessage(buffer)
            val reply = CommMuxMsg(251)
            reply.header.version = 2
            reply.header.flags = reply.header.flags or CommMsg.FLAG_EXTRA
            reply.header.sessionId = request.header.sessionId
            reply.status = 0
            reply.destination = request.destination
            return reply
        }

        /**
         * Reads the message type from the frame body and returns 0 when readBody fails. The rewind
         * resets the buffer, so distributeBuffer and later readers start from its beginning.
         */
        private fun getMessageType(buffer: SerialBuffer): Int {
            val parser = CommMuxPassthroughMsg()
            val msgType =
                if (!parser.readBody(buffer)) {
                    LOG.error("Invalid message signature. Can not get message type. Return unknown.")
                    0
                } else {
                    parser.msgType
                }
            buffer.rewind()
            return msgType
        }

        // Keeps an undelivered COMM_MUX message for a while so a late subscriber can still receive it
        private suspend fun cacheDestinationMessage(destination: String?, buffer: SerialBuffer, timeout: Long) {
            // Queued on the mutex and not awaited, so this returns before the buffer is stored.
            // Only one buffer is kept per destination: a newer one replaces the older and cancels
            // its expiry job.
            runSynchronized {
                pendingJobs.remove(destination)?.cancel()
                pendingBuffers[destination] = buffer
                // The expiry job lives in clientCoroutineScope, so disconnect cancels it and no
                // reply is sent for a buffer cached before the disconnect.
                pendingJobs[destination] = clientCoroutineScope.launch {
                    delay(timeout)
                    runSynchronized {
                        pendingJobs.remove(destination)
                        // If addMuxSubscriber has already delivered the buffer, nothing is left to
                        // reply to.
                        val cached = pendingBuffers.remove(destination) ?: return@runSynchronized
                        commMessageSender.sendMessage(createMuxReply(cached))
                    }
                }
            }
        }

        /**
         * Routes one frame by message type; every subscriber whose handleTypes contains the type
         * gets it, with up to 1000 ms per send. A type 251 frame goes only to the first subscriber
         * whose callerPackage equals the frame's destination. Other types also go to
         * incomingChannel for processIncoming. A 251 frame with no match is cached for 10000 ms,
         * and its destination is reported through exceptionHandler.onAppName.
         */
        @Throws(IOException::class, SignatureVerificationException::class)
        internal suspend fun distributeBuffer(buffer: SerialBuffer) {
            val msgDestinationType = getMessageType(buffer)
            // Parsed lazily, so only type 251 frames are parsed.
            val destination by lazy { extractDestination(buffer) }

            for (subscriber in muxSubscribers.values) {
                if (msgDestinationType !in subscriber.handleTypes) {
                    continue
                }
                if (msgDestinationType == 251) {
                    val packageName = subscriber.callerPackage
                    if (packageName != destination) {
                        LOG.debug(
                            "The COMM_MUX message is not distributed. Destination {} is not matched to the subscriber's package {}",
                            destination,
                            packageName
                        )
                        continue
                    }
                    LOG.debug("Distribute COMM_MUX message size {} to {}", buffer.remaining(), packageName)
                    val delivered = withTimeoutOrNull(1000L) {
                        // A closed subscriber channel makes send throw; the exception leaves this
                        // method, and readIncoming then disconnects.
                        subscriber.channel?.send(buffer)
                        Unit
                    }
                    if (delivered == null) {
                        LOG.error("Timeout exceeded")
                    }
                    // Returning here skips both the cache and incomingChannel.
                    return
                } else {
                    LOG.debug("distribute buffer size {} to {}", buffer.remaining(), subscriber)
                    val delivered = withTimeoutOrNull(1000L) {
                        subscriber.channel?.send(buffer)
                        Unit
                    }
                    if (delivered == null) {
                        LOG.error("Timeout exceeded")
                    }
                }
            }

            if (msgDestinationType == 251) {
                LOG.warn("No subscriber found for COMM_MUX message type or destination is not matched")
                cacheDestinationMessage(destination, buffer, 10000L)
                exceptionHandler.onAppName(destination)
            } else {
                // The channel is unbounded, so this send does not wait for processIncoming.
                incomingChannel?.send(buffer)
            }
        }

        /**
         * Buffers the raw handler claims are handled as they are. The rest are parsed and passed,
         * together with this client, to the handler for their msgType; a type with no handler is
         * dropped.
         */
        protected open fun dispatchIncoming(buffer: SerialBuffer) {
            if (rawBufferHandler.shouldHandleAsRawBuffer(buffer)) {
                rawBufferHandler.handle(buffer)
                return
            }

            val message = messageParser.parse(buffer, messageBufferProvider)
            @Suppress("UNCHECKED_CAST")
            val handler = messageHandlers[message.msgType] as MessageHandler<CommMsg>?
            handler?.handle(message, this)
        }

        companion object {
            /**
             * Connect timeout for a direct socket, in ms.
             */
            const val CONNECT_TIMEOUT_MS = 30000
            const val DISCONNECTING_REASON = "Disconnecting"
            const val COROUTINE_CANCELLED_MESSAGE = "Coroutine was cancelled"

            const val CONTROLLING_MUTEX_NAME = "controlling-mutex-lock"
            const val PROCESS_MUX_INCOMING_NAME = "process-mux-incoming-coroutine"

            const val RECONNECT_DELAY_MS = 1000L
            const val PULSE_TIMEOUT_MS = 10000L

            protected val LOG: Logger = LoggerFactory.getLogger(CommClient::class.java)

            /**
             * Each scope has a SupervisorJob, so one failed coroutine does not cancel the others;
             * failures are only logged.
             */
            fun createClientScope(): CoroutineScope = CoroutineScope(
                SupervisorJob() + Dispatchers.IO + CoroutineName("comm-client-coroutine") +
                    CoroutineExceptionHandler { _, throwable ->
                        LOG.error("Uncaught exception in comm client coroutine", throwable)
                    }
            )

            private fun createControllingScope(): CoroutineScope = CoroutineScope(
                SupervisorJob() + Dispatchers.IO + CoroutineName("controlling-coroutine") +
                    CoroutineExceptionHandler { _, throwable ->
                        LOG.error("Uncaught exception in controlling coroutine", throwable)
                    }
            )
        }
    }
}
