package net.quaritor.mobicontrol.shield.scan

import app.catalog.provider.CatalogSource
import com.google.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * BdScanThrottlingHelper keeps track of packages whose scan requests are currently throttled.
 * Each entry expires after DEFAULT_DEBOUNCE_MS milliseconds.
 */
@Singleton
class BdScanThrottlingHelper @Inject constructor(
    private val appCoroutineScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
) {

    /**
     * Guarded by lock because entries are added on the caller's thread and removed from a
     * coroutine. Being a set, repeated calls keep one entry.
     */
    private val scanThrottleSet = mutableSetOf<String>()
    private val lock = Any()

    /**
     * Marks the given package as throttled and releases it after the debounce period
     */
    fun handleThrottling(packageName: String) {
        synchronized(lock) {
            scanThrottleSet.add(packageName)
        }
        val timeout = DEFAULT_DEBOUNCE_MS
        // Every call starts its own release. A repeat call inside the window does not extend it,
        // because the earliest pending release removes the entry.
        appCoroutineScope.launch(dispatcherProvider.unavailableCatalog()) { //specifying a different dispatcher
            delay(timeout)
            synchronized(lock) {
                scanThrottleSet.remove(packageName)
            }
        }
    }

    /**
     * Method returns if the given packageName is undergoing throttling
     */
    fun isPackageUnderThrottling(packageName: String): Boolean {
        synchronized(lock) {
            return scanThrottleSet.contains(packageName)
        }
    }

    companion object {
        /**
         * A throttled package stays listed for 10,000 ms after each call.
         */
        const val DEFAULT_DEBOUNCE_MS = 10_000L // 10 seconds
    }
}
