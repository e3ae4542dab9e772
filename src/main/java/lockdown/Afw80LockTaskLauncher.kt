/*
 * Defers entering lock task mode while the device is on the lockscreen. If soft lockdown is
 * active, the activity is not yet in lock task mode and the keyguard is showing, it starts an
 * unlock monitor whose callback launches a job in appScope; that job runs the base lockdown
 * display and then onDeviceUnlocked. In all other cases it hands straight to the base class.
 * Hiding cancels any pending job and stops the monitor before the base hide runs.
 */
package lockdown

import android.app.Activity
import android.app.KeyguardManager
import app.catalog.provider.CatalogSource
import app.keyguard.isOnLockscreen
import app.kiosk.LockdownPolicy
import app.util3.isInLockTaskMode
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.lockdown.kiosk.DeviceUnlockMonitorForKioskLaunch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class Afw80LockTaskLauncher @Inject constructor(
    kioskModePresentation: LockdownPolicy,
    private val keyguardManager: KeyguardManager,
    private val dispatcherProvider: CatalogSource,
    private val appScope: CoroutineScope,
) : AfwLockTaskLauncher(kioskModePresentation) {
    /**
     * Holds the single pending delayed lock job; it is replaced on each unlock callback and
     * cancelled on hide.
     */
    private var lockTaskJob: Job? = null

    fun getUnlockMonitor() = DeviceUnlockMonitorForKioskLaunch

    override suspend fun showLockdownScreen(activity: Activity, onDeviceUnlocked: () -> Unit) {
        // When soft lockdown is off, nothing happens and onDeviceUnlocked is not called.
        if (!isSoftLockdownActive()) return
        if (!activity.isInLockTaskMode() && keyguardManager.isOnLockscreen()) {
            logger.debug("Currently in the lockscreen. Delay locktask mode until device unlock")
            getUnlockMonitor().start(activity) { startLockTaskJob(activity, onDeviceUnlocked) }
        } else {
            super.showLockdownScreen(activity, onDeviceUnlocked)
        }
    }

    override fun hideLockdownScreen(activity: Activity) {
        lockTaskJob?.cancel("Locking task is stopped")
        getUnlockMonitor().stop(activity)
        super.hideLockdownScreen(activity)
    }

    private fun startLockTaskJob(
        activity: Activity,
        onDeviceUnlocked: () -> Unit,
    ) {
        lockTaskJob?.cancel("Starting a new delayed locking task job")
        lockTaskJob =
            appScope.launch(dispatcherProvider.unavailableCatalog()) {
                logger.debug("Locking task for Kiosk after device screen is unlocked")
                // The base call gets an empty callback, so the caller's callback runs on the next
                // line only after the base call returns.
                super.showLockdownScreen(activity) {}
                onDeviceUnlocked()
            }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(Afw80LockTaskLauncher::class.java)
    }
}
