/*
 * Runs the dispatch of each incoming message, inherited from CommClient.Full, while holding a
 * partial wake lock, so the CPU stays awake until the handler returns. All connection behaviour is
 * inherited unchanged.
 */
package net.quaritor.comm

import android.annotation.SuppressLint
import android.content.Context
import android.os.PowerManager
import comm.messages.ActionCallback
import comm.messages.CommMessageSender
import comm.messages.ConnectionListener
import comm.messages.MessageHandler
import comm.messages.RawBufferHandler
import org.slf4j.LoggerFactory
import tunnel.ProxyTlsSocketFactory
import app.serial.SerialBuffer
import javax.inject.Inject
import javax.inject.Provider

/**
 * A CommClient that implements keeping the device awake.
 */
open class WakeLockCommClient @Inject constructor(
    context: Context,
    commMessages: Map<Int, @JvmSuppressWildcards Provider<CommMsg>>,
    messageHandlers: Map<Int, @JvmSuppressWildcards MessageHandler<*>>,
    rawBufferHandler: RawBufferHandler,
    connectionHandlers: Set<@JvmSuppressWildcards ConnectionListener>,
    senderAndroid: CommMessageSender,
    commConfig: CommConfig?,
    proxySocketFactory: ProxyTlsSocketFactory?,
    exceptionHandler: ActionCallback
) : CommClient.Full(commMessages, messageHandlers, rawBufferHandler, connectionHandlers, commConfig, proxySocketFactory, senderAndroid, exceptionHandler) {
    /**
     * One partial wake lock per client, tagged with this object's toString().
     */
    private val wakeLock: PowerManager.WakeLock = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, toString())

    @SuppressLint("WakelockTimeout")
    override fun dispatchIncoming(buffer: SerialBuffer) {
        // Acquired without a timeout and released in finally, so the lock is let go even when the
        // handler throws; if the lock is no longer held at that point, only an error is logged.
        try {
            wakeLock.acquire()
            super.dispatchIncoming(buffer)
        } finally {
            if (wakeLock.isHeld) {
                wakeLock.release()
            } else {
                logger.error("Wake lock is already released!")
            }
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(WakeLockCommClient::class.java)
    }
}
