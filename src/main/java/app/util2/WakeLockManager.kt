/*
 * Holds a CPU-only partial wake lock for a fixed ten seconds, but only when the screen is not
 * interactive. acquireWakeLock runs synchronized on the instance, so concurrent callers replace
 * the single stored lock one at a time.
 */
package app.util2

import android.content.Context
import android.os.PowerManager
import com.google.inject.Inject
import org.slf4j.LoggerFactory

/**
 * Keeps the device awake for a short time when it is not interactive.
 */
class WakeLockManager @Inject constructor(private val context: Context) {
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Acquires a wakelock with a timeout of [WAKE_LOCK_TIMEOUT_MS] milliseconds.
     */
    fun acquireWakeLock() = synchronized(this) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

        if (!powerManager.isInteractive) {
            val oldLock = wakeLock
            // Releasing a still-held earlier lock before the reference is replaced keeps at most
            // one lock from this instance active; a lock that has already timed out reports isHeld
            // false and is skipped.
            if (oldLock != null && oldLock.isHeld) {
                logger.debug("Releasing previously held wakelock")
                oldLock.release()
            }

            @Suppress("WakelockTimeout")
            wakeLock =
                powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.packageName + ":DownloadAndInstall")
                    .also { wakeLock ->
                        wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS)
                        // 10_000 / 1000 logs as 10 seconds.
                        logger.debug("Acquired wakelock for {} seconds", WAKE_LOCK_TIMEOUT_MS / 1000)
                    }
        } else {
            logger.debug("Device is already interactive")
        }
    }

    companion object {
        private const val WAKE_LOCK_TIMEOUT_MS = 10_000L
        private val logger = LoggerFactory.getLogger(WakeLockManager::class.java)
    }
}
