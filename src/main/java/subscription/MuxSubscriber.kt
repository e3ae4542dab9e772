package subscription

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import app.serial.SerialBuffer

/** Stores information about a subscriber. */
data class MuxSubscriber(
    val handleTypes: Set<Int>,
    val callback: MuxCallback,
    val callerPackage: String,
    var job: Job? = null,
    var channel: Channel<SerialBuffer>? = null
) {

    /**
     * Only the caller package is printed, so logs never dump the callback, job or channel.
     */
    override fun toString(): String = "Subscriber [$callerPackage]"

    /**
     * Hands each buffer that arrives on [channel] to the subscriber's callback until the channel
     * closes.
     */
    suspend fun run(uuid: String) {
        val incoming = channel ?: return
        for (buffer in incoming) {
            callback.onDataReceived(buffer.data, 0, buffer.limit)
        }
    }
}
