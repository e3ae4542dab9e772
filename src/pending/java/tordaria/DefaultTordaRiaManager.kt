/*
 * Applies a device-inactivity payload by shortening the screen-off timeout, and reacts to a screen
 * time-out by holding a wake lock and opening TordaRiaActivity. processMedia checks and applies
 * the payload through applyInactivityTimeout, then broadcasts a config-change message whether or
 * not that succeeded. start acquires the wake lock, then after one second on the app scope
 * launches the activity only if the lock is still held; stop releases it.
 */
package tordaria

import android.content.Context
import android.content.Intent
import app.inactivity.TordaRiaPayload
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.power.WakeLockManager
import app.screen.ScreenSettings
import com.google.inject.Inject
import melrinex.TordaRiaStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.tordaria.ui.TordaRiaActivity
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DefaultTordaRiaManager @Inject constructor(
    private val storage: TordaRiaStorage,
    private val screenSettingsManager: ScreenSettings,
    private val appCoroutineScope: CoroutineScope,
    private val context: Context,
    private val tordaRiaWakeLockHandler: WakeLockManager,
    private val messageBus: MessageBus
) : TordaRiaManager {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(DefaultTordaRiaManager::class.java)
        const val WAKELOCK_CHECK_DELAY_MS = 1000L
    }

    override fun processMedia(payload: TordaRiaPayload?): Result<Boolean> {
        LOG.info("Starting inactivity session...")
        val configResult = applyInactivityTimeout(payload)
        LOG.info("Payload received, ending inactivity for payload upgrade...")
        // Sent even when configResult is a failure, so listeners hear about every payload
        // received.
        messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.DEVICE_INACTIVITY_CONFIG_CHANGE"))
        return configResult
    }

    override fun start() {
        LOG.info("Screen timed-out,Perform actions accordingly")
        tordaRiaWakeLockHandler.acquire()
        // The check runs in a coroutine so start returns at once while the lock acquired above
        // stays held.
        appCoroutineScope.launch {
            LOG.info("Checking wakelock --> {}", tordaRiaWakeLockHandler.isHeld())
            // If stop() releases the lock during this wait, isHeld() is false and no activity is
            // launched.
            delay(WAKELOCK_CHECK_DELAY_MS)
            if (tordaRiaWakeLockHandler.isHeld()) {
                launchActivity()
            }
            else {
                LOG.info("Couldn't acquire wakelock ")
            }
        }
    }

    override fun stop() {
        tordaRiaWakeLockHandler.release()
    }

    override fun remove() {
        // Clearing runs on the app scope, so remove returns before storage is actually cleared.
        appCoroutineScope.launch {
            storage.clear()
        }
    }

    fun getStorage(): TordaRiaStorage {
        return storage
    }

    private fun launchActivity() {
        val intent = Intent(context, TordaRiaActivity::class.java).apply {
            // NEW_TASK is needed because the injected context is not guaranteed to be an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            setPackage(context.packageName)
        }
        context.startActivity(intent)
    }

    private fun applyInactivityTimeout(payload: TordaRiaPayload?): Result<Boolean> {

        LOG.info("Device inactivity payload : inactivity time = ${payload?.inactivityTimeMillis}")
        LOG.info("Device inactivity payload : confirmation time = ${payload?.confirmationTime}")

        // A null payload fails without touching screen settings.
        if (payload == null) {
            return Result.failure(IllegalStateException("Device inactivity payload is null"))
        }

        // The screen turns off early enough to leave room for the user confirmation period
        val confTimeoutMils = payload.inactivityTimeMillis - payload.confirmationTime

        // Example: inactivity 300000 ms and confirmation 60000 ms give a 240000 ms timeout; equal
        // values give 0 and fail.
        return if (confTimeoutMils > 0){
            try{
                screenSettingsManager.setScreenOffTimeout(confTimeoutMils)
                Result.success(true)
            } catch (e: SecurityException) {
                Result.failure(e)
            }
        } else {
            Result.failure(IllegalStateException("Invalid configuration, inactivity time should be greater than user confirmation time"))
        }
    }

}
