/*
 * Keeps an in-memory list of installed applications, filtered by two settings (hide apps without a
 * launcher, hide system apps) against the launchable package names from packageManagerHelper.
 * initializeAppList rebuilds the whole list, while addPackage, removePackage and updatePackages
 * change single entries. Each public suspend method takes the mutex, so changes run one at a time,
 * and the private helpers run inside a caller's lock. Reads return copies of the list, and a
 * ManagerGenericException is logged and turned into false or no change.
 */
package net.quaritor.mobicontrol.appcontrol

import com.google.inject.Inject
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Manages list of installed applications
 *
 * Some apps may not have a launcher activity and can be hidden from the list,
 * as can system apps, depending on the settings.
 */
open class DefaultInstalledApplicationsList @Inject constructor(
        private val applicationManager: ApplicationManager,
        private val packageManagerHelper: PackageManagerHelper,
        private val settings: InstalledAppsSettingsStorage
) : InstalledApplicationsList {
    /**
     * A var, because initializeAppList swaps in a new list object; copy-on-write lets unlocked
     * readers iterate a consistent snapshot.
     */
    private var applicationInfoList: CopyOnWriteArrayList<ApplicationInfo> = CopyOnWriteArrayList<ApplicationInfo>()
    /**
     * Kotlin's Mutex is not reentrant, so private helpers called while it is held must never lock
     * it again.
     */
    private val mutex = Mutex()

    override suspend fun addPackage(packageName: String?): Boolean {
        mutex.withLock {
            return try {
                // Fetched once per call; if this throws, the list is left untouched and false is
                // returned.
                val launchableAppList = packageManagerHelper.getLaunchableApps()
                doAddPackage(packageName, launchableAppList)
            } catch (e: ManagerGenericException) {
                LOGGER.error("Failed to get launchable apps", e)
                false
            }
        }
    }

    /**
     * Called only from updatePackages under its lock; one launchable-app lookup serves the whole
     * batch, and if it fails, no package is added.
     */
    private fun addPackages(packageList: List<String>) {
        try {
            val launchableAppList = packageManagerHelper.getLaunchableApps()
            for (packageName in packageList) {
                doAddPackage(packageName, launchableAppList)
            }
        } catch (e: ManagerGenericException) {
            LOGGER.error("Failed to get Launchable Apps", e)
        }
    }

    /**
     * Returns true only when an entry was appended; a null lookup result is thrown and logged like
     * any lookup failure, giving false.
     */
    private fun doAddPackage(packageName: String?, launchableApps: List<String>): Boolean {
        try {
            val applicationInfo: ApplicationInfo = applicationManager.getApplicationInfo(packageName)
                    ?: throw ManagerGenericException("Cannot find package name")
            // add the package only when it is visible under the current filters and not listed yet;
            // an older entry with the same package name is replaced.
            if (isVisibleApplication(applicationInfo, settings.shouldHideAppsWithoutLauncher(),
                            settings.shouldHideSystemApps(),
                            launchableApps) && !applicationInfoList.contains(applicationInfo)) {
                doRemovePackage(packageName)
                return applicationInfoList.add(applicationInfo)
            }
        } catch (e: ManagerGenericException) {
            LOGGER.error("Failed to get ApplicationInfo for ({})", packageName, e)
        }
        return false
    }

    /**
     * Removes only the first entry with that package name; a null or blank name removes nothing.
     */
    private fun doRemovePackage(packageName: String?) {
        val foundApp = findPackageInExistingAppList(packageName)
        foundApp?.let { applicationInfoList.remove(foundApp) }
    }

    private fun filterApplicationList(installedList: List<ApplicationInfo>,
                                      launchableApps: List<String>): List<ApplicationInfo> {
        val list: MutableList<ApplicationInfo> = ArrayList<ApplicationInfo>()
        for (applicationInfo in installedList) {
            // Settings are read again for each entry, so a single pass uses whatever they hold at
            // that moment.
            if (isVisibleApplication(applicationInfo,
                            settings.shouldHideAppsWithoutLauncher(),
                            settings.shouldHideSystemApps(),
                            launchableApps)) {
                list.add(applicationInfo)
            }
        }
        return list
    }

    /**
     * Returns ApplicationInfo corresponding to packageName if it is found.
     * null if not found or if passed packageName is null or empty.
     */
    private fun findPackageInExistingAppList(packageName: String?): ApplicationInfo? {
        for (applicationInfo in applicationInfoList) {
            // The blank check sits inside the loop, so a null or blank name scans every entry and
            // still returns null.
            if (packageName?.isNotBlank() == true) {
                if (applicationInfo.packageName == packageName) {
                    return applicationInfo
                }
            }
        }
        return null
    }

    /**
     * Returns List of ApplicationInfo corresponding to provided packageNames if any.
     */
    private fun findPackagesInExistingAppList(packageList: List<String>): List<ApplicationInfo> {
        val foundPackages: MutableList<ApplicationInfo> = mutableListOf<ApplicationInfo>()
        for (applicationInfo in applicationInfoList) {
            // Entries with a null or blank package name are never matched.
            applicationInfo.packageName?.let {
                if (it.isNotBlank() && packageList.contains(applicationInfo.packageName)) {
                    foundPackages.add(applicationInfo)
                }
            }
        }
        // Keeps the first entry per package name.
        return foundPackages.distinctBy { it.packageName }
    }

    override suspend fun getAppInfoList(): List<String?> {
        mutex.withLock {
            // Maps over a copy, so the mutex guards only the copy step.
            return installedApplications.map { it.info }
        }
    }

    override suspend fun getAppPackageNameList(): List<String?> {
        mutex.withLock {
            return installedApplications.map { it.packageName }
        }
    }

    /**
     * Reads without the mutex, so it may see the list just before or just after a locked change.
     */
    override val appPackageNameList: List<String?>
        get() = installedApplications.map { it.packageName }

    val installedApplications: List<ApplicationInfo>
        get() = applicationInfoList.toList()

    override suspend fun initializeAppList() {
        mutex.withLock {
            try {
                val list = applicationManager.getApplicationsInfo()
                val launchableApps = packageManagerHelper.getLaunchableApps()
                val updatedList = filterApplicationList(list, launchableApps)
                // Only reached when both lookups succeed; on failure, the previous list stays in
                // place.
                applicationInfoList = CopyOnWriteArrayList<ApplicationInfo>(updatedList)
            } catch (e: ManagerGenericException) {
                LOGGER.error("Failed to get the application list", e)
            }
        }
    }

    /**
     * Checks whether application is visible.
     * An application is hidden when apps without launcher are hidden and it is not launchable,
     * or when system apps are hidden and it is a system app.
     */
    private fun isVisibleApplication(applicationInfo: ApplicationInfo,
                                     shouldHideAppsWithoutLauncher: Boolean,
                                     shouldHideSystemApps: Boolean,
                                     launchableApps: List<String>): Boolean {
        // For example, with hiding on and launchable ["a", "b"], package "c" is hidden; with both
        // settings off, every app is visible.
        if (shouldHideAppsWithoutLauncher && !launchableApps.contains(applicationInfo.packageName)) {
            LOGGER.debug("{} is not visible.", applicationInfo.packageName)
            return false
        }

        if (shouldHideSystemApps && applicationInfo.isSystemApp) {
            LOGGER.debug("{} is system application.", applicationInfo.packageName)
            return false
        }
        return true
    }

    override suspend fun removePackage(packageName: String?): Boolean {
        mutex.withLock {
            val foundApp = findPackageInExistingAppList(packageName)
            // False for unknown, null or blank names.
            return if (foundApp != null) applicationInfoList.remove(foundApp) else false
        }
    }

    private fun removePackages(packageName: List<String>) {
        val removePackages = findPackagesInExistingAppList(packageName)
        // The set makes removeAll match each found entry by equality in a single pass.
        applicationInfoList.removeAll(removePackages.toSet())
    }

    override suspend fun updatePackages(packageList: List<String>) {
        mutex.withLock {
            val appsToAdd: MutableList<String> = ArrayList<String>()
            for (packageName in packageList) {
                try {
                    val applicationInfo = applicationManager.getApplicationInfo(packageName)
                    // Launch-enabled is a separate check from the visibility filters, so an app
                    // kept here can still be filtered out on re-add. For example, with ["a", "b"],
                    // where "a" is enabled and "b" has no info, "b" is removed now and "a" is
                    // refreshed below. A failed lookup leaves that package's entry as it was.
                    if (applicationInfo != null && applicationInfo.isLaunchEnabled) {
                        appsToAdd.add(packageName)
                    } else {
                        doRemovePackage(packageName)
                    }
                } catch (e: ManagerGenericException) {
                    LOGGER.error("Failed to update the Application", e)
                }
            }
            // Removing first lets doAddPackage's contains check pass, so each kept package is
            // re-added from fresh info under the current filters, or stays removed if hidden.
            removePackages(appsToAdd)
            addPackages(appsToAdd)
        }
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(DefaultInstalledApplicationsList::class.java)
    }
}
