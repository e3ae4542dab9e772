/*
 * Wakes the device and keeps the screen on at dim level through a single wake lock stored in the
 * companion object, so all instances share it; acquire drops any earlier lock before creating and
 * acquiring a new one, and release frees it only while held.
 */
package app.power

import android.content.Context
import android.os.PowerManager
import com.google.inject.Inject
import communication.WakeLockControl
import org.slf4j.LoggerFactory

class WakeLockManager @Inject constructor(val context: Context) : WakeLockControl {

    override fun acquire() {
        if (wakeLock != null) {
            LOGGER.info("Wake lock was not null , releasing ")

            if (isHeld()) {
                wakeLock?.release()
            }
            LOGGER.info("Checking if wake lock is still held {}", isHeld())
            wakeLock = null
        }
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquisition instead of only keeping an
        // already lit screen on.
        wakeLock = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).
                newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK
                        or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        WakeLockManager::class.java.name)
        LOGGER.info("Wake lock instance initiated {}", wakeLock)
        // Acquired without a timeout, so it stays held until release is called.
        wakeLock?.acquire()

    }

    /**
     * The field stays set after release, so isHeld then answers false from the lock itself rather
     * than from null.
     */
    override fun release() {
        if (wakeLock != null && wakeLock!!.isHeld) {
            wakeLock?.release()
            LOGGER.info("Releasing wakelock")
        }
    }

    fun isHeld(): Boolean {
        return wakeLock != null && wakeLock!!.isHeld
    }

    companion object {
        /**
         * Shared across instances, so one instance's release frees a lock taken through another.
         */
        private var wakeLock: PowerManager.WakeLock? = null
        private val LOGGER = LoggerFactory.getLogger(WakeLockManager::class.java)
    }
}
