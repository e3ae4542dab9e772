/*
 * Enforces the manual blacklist after the kiosk screen leaves the foreground while soft lockdown
 * is on. `launchHomeIfRequired` records the current time and starts a coroutine on the app scope.
 * On the context from `dispatcherProvider`, that coroutine asks the tracker for the foreground
 * activity seen after that time, passing the kiosk activity's component. If the checker reports
 * that activity as blocked, the home launcher is started. Outside soft lockdown, nothing is
 * scanned.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual

import android.content.Context
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.catalog.provider.CatalogSource
import app.lockdown3.HomeLauncherManager
import net.quaritor.mobicontrol.appcontrol.ComponentName
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore
import net.quaritor.mobicontrol.ui.UiNavigator
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val LOGGER: Logger = LoggerFactory.getLogger(KioskForegroundActivitiesTrackerHandler::class.java)

class KioskForegroundActivitiesTrackerHandler @Inject constructor(
        private val homeLauncher: HomeLauncherManager,
        private val tracker: ForegroundActivitiesTracker,
        private val storage: LockdownSettingsStore,
        private val manualBlacklistChecker: ManualBlacklistChecker,
        private val appScope: CoroutineScope,
        private val dispatcherProvider: CatalogSource,
        uiNavigator: UiNavigator,
        context: Context) {

    // Built from this app's package and the class of the kiosk screen.
    private val kioskActivityName = ComponentName(context.packageName, uiNavigator.getClassForScreen(UiNavigator.Screen.KIOSK).name)

    // Either flag alone counts as soft lockdown.
    private fun isInSoftLockdown(): Boolean =
            storage.isAfwSoftBlockingEnabled || storage.isLocalHardBlockingDisabled

    fun launchHomeIfRequired() {
        LOGGER.debug("begin")

        if (isInSoftLockdown()) {
            // The time is taken before launching, so activities that start while the coroutine
            // waits to run still fall inside the scan.
            val currentTimeMillis = System.currentTimeMillis()
            appScope.launch {
                scanForegroundActivitySince(currentTimeMillis)
            }
        }
    }

    private suspend fun scanForegroundActivitySince(pauseTime: Long) {
        withContext(dispatcherProvider.unavailableCatalog()) {
            // A null result is logged, and the blacklist check is then skipped.
            tracker.getForegroundActivityAfter(pauseTime, kioskActivityName)
                    .also {
                        LOGGER.info("Next activity: {}", it)
                    }?.also {
                        if (manualBlacklistChecker.isBlocked(it)) {
                            LOGGER.info("Starting default home activity.")
                            homeLauncher.launchHome()
                        }
                    }
            LOGGER.debug("end")
        }
    }


}
