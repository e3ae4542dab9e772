/*
 * Sends a serial buffer through the comm mux service proxy. It reports success only when the
 * service returns 0; a missing service, any other result or any exception yields false.
 */
package comm.messages

import app.serial.SerialBuffer
import net.quaritor.comm.CommMuxServiceProxy
import org.slf4j.LoggerFactory

class CommMessageSenderAndroid : CommMessageSender() {

    /**
     * Must be set before send; an unset value throws inside the try, so send returns false.
     */
    lateinit var serviceProxy: CommMuxServiceProxy

    override suspend fun send(buffer: SerialBuffer): Boolean {
        return try {
            val result = serviceProxy.getService()?.sendData(buffer.data, 0, buffer.limit)
            log.debug("sendBuffer result: $result")

            result == 0
        } catch (e: Exception) {
            log.warn("", e)
            false
        }
    }

    companion object {
        private val log = LoggerFactory.getLogger(CommMessageSenderAndroid::class.java)
    }
}
