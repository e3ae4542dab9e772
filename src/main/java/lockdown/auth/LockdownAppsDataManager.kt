/*
 * Wipes app data on logout for the apps in a post-auth profile, chosen by a retention mode read
 * from the lockdown settings store. The candidate apps are the profile's menuItems plus its
 * allowedItems. Depending on the mode, no app is wiped, all are wiped, only those whose package
 * matches a stored bundle ID are wiped, or all except those are wiped. Wiping runs in a coroutine
 * launched on appScope with the context from dispatcherProvider.unavailableCatalog(), so
 * applyAppsDataOnLogout returns before any wipe finishes. Every wipe passes through wipeAppData,
 * which skips empty names and the hardcoded package list, and logs failures instead of throwing.
 */
package lockdown.auth

import app.catalog.provider.CatalogSource
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lockdown.HiddenMenuTemplate
import net.quaritor.mobicontrol.appcontrol.ApplicationDataWipeManager
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore
import org.slf4j.LoggerFactory

/**
 * Manages app data on logout - clearing/retaining data based on configuration.
 */
class LockdownAppsDataManager @Inject constructor(
    private val lockdownStorage: LockdownSettingsStore,
    private val applicationDataWipeManager: ApplicationDataWipeManager,
    private val dispatcherProvider: CatalogSource,
    private val appScope: CoroutineScope
) {

    companion object {
        private val logger = LoggerFactory.getLogger(LockdownAppsDataManager::class.java)

        /**
         * Entries are compared with a lowercased package name, so they must be written in
         * lowercase to match; for example, "Com.Azure.Authenticator" lowercases to the third entry
         * and is skipped.
         */
        private val whitelistedPackages = listOf(
            "net.quaritor.mobicontrol.androidwork",
            "net.quaritor.snap",
            "com.azure.authenticator"
        )
    }

    /**
     * Apply the configured app data retention/clearing policy.
     *
     * @param lockdownPostAuthProfile The post-auth profile containing app lists
     */
    fun applyAppsDataOnLogout(lockdownPostAuthProfile: HiddenMenuTemplate) {
        // The mode is read from the store property named cellularConfig, and both NONE and
        // RETAIN_ALL leave every app's data untouched.
        val selectedAction = lockdownStorage.cellularConfig
        logger.debug("appsDataOnLogoutOption: {}", selectedAction)
        when (selectedAction) {
            DataRetentionMode.NONE -> Unit
            DataRetentionMode.CLEAR_ALL -> clearAll(lockdownPostAuthProfile)
            DataRetentionMode.CLEAR_SELECTED -> clearSelectedAppData(lockdownPostAuthProfile)
            DataRetentionMode.RETAIN_SELECTED -> retainSelectedAppData(lockdownPostAuthProfile)
            DataRetentionMode.RETAIN_ALL -> Unit
        }
    }

    private fun clearAll(lockdownPostAuthProfile: HiddenMenuTemplate) {
        // An app present in both lists appears twice here and is wiped twice.
        val allApps = lockdownPostAuthProfile.menuItems + lockdownPostAuthProfile.allowedItems
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            allApps.forEach {
                wipeAppData(it.packageName)
            }
        }
    }

    private fun clearSelectedAppData(lockdownPostAuthProfile: HiddenMenuTemplate) {
        // Only stored IDs that exactly match a profile package are wiped, and IDs for apps outside
        // the profile are ignored.
        val appBundleIds = lockdownStorage.appBundleIds
        val allApps = lockdownPostAuthProfile.menuItems + lockdownPostAuthProfile.allowedItems
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            appBundleIds.forEach { appBundle ->
                val removeApp = allApps.find { it.packageName == appBundle }
                removeApp?.let { wipeAppData(it.packageName) }
            }
        }
    }

    private fun retainSelectedAppData(appsDataOnLogout: HiddenMenuTemplate) {
        val appBundleIds = lockdownStorage.appBundleIds
        val allApps = appsDataOnLogout.menuItems + appsDataOnLogout.allowedItems
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            // The match is exact and case-sensitive, unlike isWhitelisted; for example, profile
            // apps a, b and c with stored IDs [b] wipe a and c.
            allApps.filter { !appBundleIds.contains(it.packageName) }.forEach {
                wipeAppData(it.packageName)
            }
        }
    }

    private fun isWhitelisted(packageName: String): Boolean {
        val lowerCasePackageName = packageName.lowercase()
        return whitelistedPackages.contains(lowerCasePackageName)
    }

    /**
     * Returns true only when the wipe manager reports success, although the callers shown ignore
     * the result.
     */
    private fun wipeAppData(packageName: String?): Boolean {
        if (packageName.isNullOrEmpty()) {
            logger.debug("Wipe app data: packageName is null or empty")
            return false
        } else {
            if (isWhitelisted(packageName)) {
                logger.debug("Wipe app data ignored for whitelisted packageName: $packageName")
                return false
            }

            // Catching here keeps one failing package from ending the launched loop, so the
            // remaining apps are still wiped.
            return try {
                val result = applicationDataWipeManager.wipeApplicationData(packageName)
                logger.debug("Wipe app data called for packageName: "  + packageName + ", result: "  + result)
                result
            } catch (e: Exception) {
                logger.error("Error wiping app data for packageName: $packageName", e)
                false
            }
        }
    }
}
