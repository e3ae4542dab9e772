package net.quaritor.mobicontrol.lockdown.kiosk

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.util2.KeyguardUtils

/**
 * Monitors for the device unlock ([Intent.ACTION_USER_PRESENT]) and calls the registered handler once
 * the keyguard is no longer locked, so that the kiosk can be launched.
 */
object DeviceUnlockMonitorForKioskLaunch : BroadcastReceiverWrapper() {

    private val LOGGER: Logger = LoggerFactory.getLogger(DeviceUnlockMonitorForKioskLaunch::class.java)

    private var isRegistered = false

    private var onDeviceScreenUnlocked: (() -> Unit)? = null

    override fun onProcess(context: Context, intent: Intent) {
        LOGGER.debug("received message")

        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

        // While the keyguard is still locked, the receiver stays registered and waits for the next
        // broadcast.
        if (!KeyguardUtils.isKeyguardLocked(keyguardManager)) {
            LOGGER.debug("device is unlocked")
            try {
                // invoke() returns Unit, which is never null, so the error is logged only when no
                // handler is set.
                onDeviceScreenUnlocked?.invoke() ?: LOGGER.error("onDeviceScreenUnlocked handler is not initialized")
            } catch (e: Throwable) {
                LOGGER.error("Failed to invoke onDeviceScreenUnlocked handler", e)
            }
            // Runs even if the handler threw, so each start delivers at most one callback.
            stop(context)
        }
    }

    /**
     * Start monitoring the device unlock.
     *
     * @param context any context is fine.
     * @param onDeviceScreenUnlocked is called on the main thread once the device is unlocked.
     */
    @Synchronized
    fun start(context: Context, onDeviceScreenUnlocked: () -> Unit) {
        // A second start while registered is ignored, and the first handler is kept.
        if (!isRegistered) {
            LOGGER.debug("start monitoring")
            this.onDeviceScreenUnlocked = onDeviceScreenUnlocked
            // Both calls use the application context, so stop can unregister with any context.
            context.applicationContext.registerReceiver(this, IntentFilter(Intent.ACTION_USER_PRESENT))
            isRegistered = true
        }
    }

    @Synchronized
    fun stop(context: Context) {
        if (isRegistered) {
            LOGGER.debug("stop monitoring")
            onDeviceScreenUnlocked = null
            context.applicationContext.unregisterReceiver(this)
            isRegistered = false
        }
    }
}
