package comm.messages

import app.serial.SerialBuffer
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.quaritor.comm.CommMsg
import org.slf4j.LoggerFactory
import javax.inject.Inject

/**
 * Sends comm messages to the deployment server over the current connection. While connected, the
 * comm client sets [outgoingChannel], whose buffers its write loop puts on the socket, and
 * [sendCompleteChannel], on which it answers each buffer with whether the write finished. Both are
 * null while disconnected, and a send then fails.
 */
open class CommMessageSender @Inject constructor() {

    @Volatile
    var outgoingChannel: Channel<SerialBuffer>? = null

    @Volatile
    var sendCompleteChannel: Channel<Boolean>? = null

    /**
     * One buffer at a time, so each sender gets the completion of its own buffer.
     */
    private val sendMutex = Mutex()

    /**
     * Hands [buffer] to the connection and waits until it is written; false when there is no
     * connection or it ends before the write.
     */
    open suspend fun send(buffer: SerialBuffer): Boolean {
        return sendMutex.withLock {
            val outgoing = outgoingChannel
            val complete = sendCompleteChannel
            if (outgoing == null || complete == null) {
                log.debug("Not connected, buffer not sent")
                false
            } else {
                try {
                    outgoing.send(buffer)
                    complete.receive()
                } catch (e: Exception) {
                    log.debug("Connection closed while sending: {}", e.toString())
                    false
                }
            }
        }
    }

    /**
     * Sends one serialized message, blocking the caller until it is written.
     */
    open fun process(buffer: SerialBuffer): Boolean = runBlocking { send(buffer) }

    /**
     * Serializes [message] with the current COMM version and sends it.
     */
    open fun send(message: CommMsg): Boolean {
        val buffer = SerialBuffer()
        return try {
            if (!message.store(buffer)) {
                log.error("Failed to serialize {}", message)
                return false
            }
            log.debug("==> (send): {}", message)
            process(buffer)
        } catch (e: Exception) {
            log.error("Failed to send {}", message, e)
            false
        }
    }

    fun sendMessage(message: CommMsg): Boolean = send(message)

    fun sendNow(message: CommMsg): Boolean = send(message)

    /**
     * Sends [message] at once and tells whether it went out, so that its acknowledgement from the
     * server is awaited; a message that did not go out waits to be sent again.
     */
    fun isAckRequired(message: CommMsg): Boolean = send(message)

    /**
     * Sends [size] bytes of [data] from [offset] as they are (a frame that another app built, handed
     * over by the comm mux service), blocking the caller until it is written.
     */
    fun send(data: ByteArray, offset: Int, size: Int): Boolean = process(SerialBuffer(data, offset, size))

    companion object {
        private val log = LoggerFactory.getLogger(CommMessageSender::class.java)
    }
}
