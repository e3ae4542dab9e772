/*
 * Keeps an in-memory, name-sorted cache of app catalog entries built from stored catalog JSON,
 * fetches the catalog on request or when device communication is ready, and drives downloading and
 * installing of enterprise apps. A download starts in startNewDownload, which registers a
 * Downloader in downloaderPool by packageName; its listener, handleProgress, moves the entry to
 * DOWNLOADING and then INSTALLING, and launches an InstallationTask or, for a downgrade, an
 * UninstallationTask. A downgrade is completed when the package-uninstalled message arrives and
 * the saved APK path is found in downgradingTasks. Every state change goes through
 * handleAppEntryNewState, and updateAppStatus derives states from the same three maps.
 */
package net.quaritor.mobicontrol.ui.appcatalog

import app.agent.EnrollmentManager
import app.catalog.AppCatalogEntry
import app.catalog.AppCatalogException
import app.catalog.AppCatalogScheduleStorage
import app.catalog.AppCatalogSettings
import app.catalog.AppCatalogSortOrder.SORT_BY_NAME
import app.catalog.AppInstallState
import app.catalog.AppInstallState.DOWNLOADING
import app.catalog.AppInstallState.DOWNLOAD_FAILED
import app.catalog.AppInstallState.INSTALLED
import app.catalog.AppInstallState.INSTALLING
import app.catalog.AppInstallState.INSTALL_FAILED
import app.catalog.AppInstallState.NOT_INSTALLED
import app.catalog.AppInstallState.PENDING_INSTALL
import app.catalog.AppVersionChecker
import app.catalog.IconDownloader
import app.catalog.provider.CatalogSource
import app.download2.DownloadEvent
import app.download2.DownloadEvent.DOWNLOAD_CANCELED
import app.download2.DownloadEvent.DOWNLOAD_END
import app.download2.DownloadEvent.DOWNLOAD_ERROR
import app.download2.DownloadEvent.DOWNLOAD_PAUSED
import app.download2.DownloadEvent.DOWNLOAD_START
import app.download2.DownloadEvent.END
import app.download2.DownloadEvent.INIT
import app.download2.Downloader
import app.download2.ResourceManagerProcessor
import app.download2.XtHubDownloadProcessor
import app.messagebus.Message2
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import app.storage2.FilePermissionsApi

import app.util2.WakeLockManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.google.inject.Inject
import com.google.inject.Singleton
import java.io.File
import java.io.IOException
import java.net.URISyntaxException
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoService
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException
import net.quaritor.mobicontrol.appcontrol.StorageType
import net.quaritor.mobicontrol.preconditions.Preconditions
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Default Catalog Processor.
 */
@Singleton
@Subscriber
open class DefaultCatalogProcessor @Inject constructor(
    private val installationInfoService: ApplicationInstallationInfoService,
    private val resourceProcessor: ResourceManagerProcessor,
    private val xtHubAppCatalogDownloadProcessor: XtHubDownloadProcessor,
    private val appCatalogStorage: AppCatalogSettings,
    private val pollingScheduleStorage: AppCatalogScheduleStorage,
    private val installationService: ApplicationInstallationService,
    private val agentManager: EnrollmentManager,
    private val filePermissionsManager: FilePermissionsApi,
    private val appCatalogDownloadIconManager: IconDownloader,
    private val appCatalogSyncManager: CatalogSyncManager,
    private val catalogProcessorHelper: CatalogProcessorHelper,
    private val appCoroutineScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
    protected val appCatalogStateController: AppVersionChecker,
    private val appCatalogHttpHeaderProvider: AppCatalogHttpHeaderProvider,
    private val deviceWakeController: WakeLockManager,
) : CatalogProcessor {

    /**
     * Set only by storeAppCatalogEntries; until then getAppCatalogJson returns null even if
     * catalog JSON was stored earlier.
     */
    private var isCacheInitialized = false

    /**
     * Ensures only one catalog fetch runs at a time: downloadApplicationCatalog sets it with
     * compareAndSet(false, true) and clears it in its finally block.
     */
    private val updating = AtomicBoolean()
    /**
     * Emits the appTitle of each entry whose state changed; with the default constructor there is
     * no replay, so late subscribers miss earlier emissions.
     */
    private val entryDownloadFlow = MutableSharedFlow<String>()
    /**
     * Emits true each time storeAppCatalogEntries rebuilds the cache.
     */
    private val appCatalogRefreshedFlow = MutableSharedFlow<Boolean>()

    /**
     * Keyed by packageName; a key is present from registration until the download ends, fails,
     * pauses or is replaced, and its presence means DOWNLOADING in updateAppStatus.
     */
    protected val downloaderPool: MutableMap<String, Downloader> = ConcurrentHashMap()
    /**
     * Replaced as a whole by updateAppCatalogCache, so it always holds one parsed catalog sorted
     * with SORT_BY_NAME.
     */
    private val appCatalogEntryCache: MutableList<AppCatalogEntry> = Collections.synchronizedList(ArrayList<AppCatalogEntry>())
    /**
     * Maps appTitle to the APK path while an install or uninstall task is running; presence means
     * INSTALLING.
     */
    protected val installingTasks: MutableMap<String, String> = ConcurrentHashMap()
    /**
     * Maps appTitle to the downloaded APK path to install once the current version is uninstalled;
     * cleared by the uninstall message, a failed uninstall, or the watchdog in
     * uninstallApplication.
     */
    protected val downgradingTasks: MutableMap<String, String> = ConcurrentHashMap()


    /**
     * Translates downloader events into entry states; events not listed are ignored.
     */
    private fun handleProgress(
        entry: AppCatalogEntry,
        file: File,
        event: DownloadEvent
    ) = when (event) {
        INIT, DOWNLOAD_START -> {
            handleAppEntryNewState(entry, DOWNLOADING)
            LOGGER.debug("Resource download for {} started", entry.appTitle)
        }

        // The containsKey check and the removal make the install start at most once per registered
        // downloader: if both END and DOWNLOAD_END arrive, the second finds no key and does
        // nothing.
        END, DOWNLOAD_END -> {
            if (downloaderPool.containsKey(entry.packageName)) {
                LOGGER.debug("Resource download for {} ended", entry.appTitle)
                downloaderPool.remove(entry.packageName)
                handleAppEntryNewState(entry, INSTALLING)
                // For a downgrade the installed version is removed first; the downloaded file is
                // installed later by onAppUninstalled.
                val task = if (entry.isDowngradeAvailable) {
                    UninstallationTask(entry, file.path)
                } else {
                    InstallationTask(entry, file.path)
                }
                runInstallOrUninstallTask(task)
            } else Unit
        }

        // The partial file is deleted and the queue moves on.
        DOWNLOAD_ERROR, DOWNLOAD_CANCELED -> {
            downloaderPool.remove(entry.packageName)
            handleAppEntryNewState(entry, DOWNLOAD_FAILED)
            handleAppFileDeletion(entry, file)
            scheduleNextEntry()
        }

        // Unlike the error case, the downloaded file is kept and the entry is left as
        // PENDING_INSTALL.
        DOWNLOAD_PAUSED -> {
            downloaderPool.remove(entry.packageName)
            handleAppEntryNewState(entry, PENDING_INSTALL)
            scheduleNextEntry()
        }

        else -> {}
    }

    /**
     * Reads the package name from the APK; if that package is already installed it is updated,
     * otherwise installed to internal memory, and a null package name also takes the install path.
     * Only ApplicationServiceException becomes false; other exceptions reach the catch in
     * runInstallOrUninstallTask.
     */
    private fun installApplication(apkPath: String): Boolean {
        LOGGER.debug("installing enterprise APK {} ...", apkPath)
        return try {
            val packageName = catalogProcessorHelper.getApkPackageName(apkPath)
            if (packageName != null && installationService.isApplicationInstalled(packageName)) {
                LOGGER.debug("updateApplication")
                installationService.updateApplication(apkPath)
            } else {
                LOGGER.debug("installApplication")
                installationService.installApplication(apkPath, StorageType.INTERNAL_MEMORY)
            }
        } catch (e: ApplicationServiceException) {
            LOGGER.error("", e)
            false
        }
    }

    /**
     * Ignored until the agent is configured. A bundle with no package gives null, which matches no
     * entry in findFromStorage, so nothing happens.
     */
    @Synchronized
    @Subscriptions(Subscription("net.quaritor.mobicontrol.PACKAGE_INSTALLED"))
    private fun onAppInstalled(message: Message2) {
        if (!agentManager.isConfigured) {
            return
        }
        val packageName = message.bundle.getString(KEY_PACKAGE)

        findFromStorage(packageName)?.let { installedEntry ->
            if (installedEntry.appTitle.equals(packageName, ignoreCase = true)) {

                LOGGER.debug(
                    "onAppInstalled Found entry in catalog, info= isMarket:{}, isMandatory:{}, isInstalled:{}",
                    installedEntry.type.isPlayApp,
                    installedEntry.isPreinstalled,
                    installedEntry.isInstalled,
                )

                // The entry is marked INSTALLED and the queue advanced before the status refresh,
                // so a refresh failure, which is only logged, does not block either step or the
                // notifications below.
                handleAppEntryNewState(installedEntry, INSTALLED)
                scheduleNextEntry()
                try {
                    catalogProcessorHelper.refreshManagedApplicationStatus(packageName)
                } catch (e: ManagerGenericException) {
                    LOGGER.error("onAppInstalled Error refreshing applications status", e)
                }

                if (!installedEntry.type.isPlayApp) {
                    catalogProcessorHelper.notifyUser(installedEntry, true)
                }

                catalogProcessorHelper.notifyCatalogPackageAvailable(installedEntry)
            }
        }
    }

    /**
     * Handles two cases: the first half of a downgrade, which goes on to install the saved APK, or
     * a plain removal, which marks the entry NOT_INSTALLED.
     */
    @Subscriptions(Subscription("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED"))
    private fun onAppUninstalled(message: Message2) {
        if (!agentManager.isConfigured) {
            return
        }
        val packageName = message.bundle.getString(KEY_PACKAGE)

        findFromStorage(packageName)?.let { installedEntry ->
            if (installedEntry.appTitle.equals(packageName, ignoreCase = true)) {
                LOGGER.debug(
                    "onAppUninstalled Found entry in catalog, info= isMarket:{}, isMandatory:{}, isInstalled:{}",
                    installedEntry.type.isPlayApp,
                    installedEntry.isPreinstalled,
                    installedEntry.isInstalled,
                )
                // The saved path is removed before the install is launched, so a repeated
                // uninstall message for the same app falls to the plain-removal branch.
                val downgradePath = downgradingTasks[installedEntry.appTitle]
                if (installedEntry.isDowngradeAvailable && downgradePath != null) {
                    downgradingTasks.remove(installedEntry.appTitle)
                    runInstallOrUninstallTask(InstallationTask(installedEntry, downgradePath))
                } else {
                    handleAppEntryNewState(installedEntry, NOT_INSTALLED)
                    if (!installedEntry.type.isPlayApp) {
                        catalogProcessorHelper.notifyUser(installedEntry, false)
                    }
                }
            }
        }
    }

    /**
     * When the polling schedule has changed, the scheduled poll fetches the catalog instead;
     * otherwise a null listener selects syncApplicationsIfNeeded.
     */
    @Subscriptions(Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    private fun onDeviceCommReady() {
        if (pollingScheduleStorage.isScheduleChanged) {
            LOGGER.debug("don't request app catalog with config message. It will be done on schedule")
            return
        }
        LOGGER.debug("Request app catalog on device comm ready")

        downloadApplicationCatalog(null)
    }

    /**
     * For every installed entry, refreshes its managed status by appTitle and announces
     * preinstalled ones; any Throwable is passed to Preconditions.fail.
     */
    private fun populateManagedAppsFromCatalog() {
        try {
            getFullAppCatEntries()
                .filter { it.isInstalled }
                .apply {
                    forEach { entry ->
                        installationInfoService.refreshManagedApplicationStatus(entry.appTitle)
                        if (entry.isPreinstalled) {
                            catalogProcessorHelper.notifyCatalogPackageAvailable(entry)
                        }
                    }
                }
        } catch (e: Throwable) {
            Preconditions.fail(e)
        }
    }

    /**
     * The path is stored in installingTasks before the coroutine starts, so
     * isInstallationInProgress and updateAppStatus report the install at once. A false result runs
     * onFailure and handleFailure; a thrown exception calls neither, so a downgrade path left by
     * an UninstallationTask is cleared only by the uninstall watchdog.
     */
    private fun runInstallOrUninstallTask(
        task: InstallOrUninstallTask
    ) {
        val appCatalogEntry = task.appCatalogEntry
        val appName = appCatalogEntry.appTitle
        installingTasks[appName] = task.filePath
        appCoroutineScope.launch(dispatcherProvider.unavailableCatalog()) {
            try {
                val success = task.run()
                installingTasks.remove(appName)
                // For an uninstall, onSuccess does nothing; the follow-up install starts from
                // onAppUninstalled.
                if (success) {
                    task.onSuccess()
                } else {
                    task.onFailure()
                    LOGGER.warn("{} of {} failed", task.name, appName)
                    handleAppEntryNewState(appCatalogEntry, INSTALL_FAILED)
                    handleFailure(appCatalogEntry, true)
                    scheduleNextEntry()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                LOGGER.error("installation of '{}' failed", appName, e)
                installingTasks.remove(appName)
                handleAppEntryNewState(appCatalogEntry, INSTALL_FAILED)
                scheduleNextEntry()
            }
        }
    }

    /**
     * Before uninstalling, starts a watchdog: after 300,000 ms, if a downgrade path is still
     * stored for this name, it is dropped so a late uninstall message no longer installs the older
     * APK. The name passed here is the entry's appTitle.
     */
    private fun uninstallApplication(packageName: String): Boolean {
        LOGGER.debug("Uninstalling {}", packageName)
        appCoroutineScope.launch(dispatcherProvider.unavailableCatalog()) {
            delay(STUCK_UNINSTALLATION_TIMEOUT_MILLIS)
            if (downgradingTasks[packageName] != null) {
                LOGGER.warn(
                    "Uninstallation of {} didn't finish within {} ms; aborting installation of downgraded app",
                    packageName,
                    STUCK_UNINSTALLATION_TIMEOUT_MILLIS,
                )
                downgradingTasks.remove(packageName)
            }
        }
        return try {
            installationService.uninstallApplication(packageName)
        } catch (e: ApplicationServiceException) {
            LOGGER.error("", e)
            false
        }
    }

    /**
     * Parses the JSON, sorts by name and derives each entry's status before clearing the cache, so
     * the cache is empty only between clear and addAll; synchronization keeps two rebuilds from
     * interleaving.
     */
    @Synchronized
    private fun updateAppCatalogCache(json: String): List<AppCatalogEntry> {
        val catalogEntries = appCatalogStorage.loadEntries(json)
        val sortedEntries = catalogEntries.sortedWith(SORT_BY_NAME)
        sortedEntries.forEach(::updateAppStatus)
        appCatalogEntryCache.clear()
        appCatalogEntryCache.addAll(sortedEntries)
        return sortedEntries
    }

    /**
     * Stores the number of entries flagged as new, for example 3 unread entries give newItemCount
     * 3.
     */
    private fun updateBadge() {
        try {
            val notReadApps = getFullAppCatEntries().count { entry -> entry.isNewEntry }
            appCatalogStorage.newItemCount = notReadApps
        } catch (e: Throwable) {
            Preconditions.fail(e)
        }
    }

    /**
     * Marks the entry as read before anything else, even when the enterprise path then stops
     * because packageName is empty; in that case no state changes.
     */
    @Throws(IOException::class)
    override fun beginDownloadAndInstall(entry: AppCatalogEntry) {
        val type = entry.type
        val appName = entry.appTitle

        val typeString = if (type.isPlayApp) "market" else "enterprise"
        LOGGER.debug("Beginning {} app download for package {} ..", typeString, appName)

        appCatalogStorage.markAsRead(entry)
        if (type.isPlayApp) {
            catalogProcessorHelper.openGooglePlayStore(appName)
        } else {
            if (entry.packageName.isEmpty()) {
                LOGGER.error("Empty install URL for {}", entry)
                return
            }
            downloadEnterpriseApplication(entry)
        }
    }

    /**
     * A call made while a fetch runs is dropped and its listener is never called. A null listener
     * syncs only if needed; a non-null one forces syncApplications and is notified only when the
     * fetch succeeds.
     */
    override fun downloadApplicationCatalog(listener: OnDownloadCompleteListener?) {
        if (updating.compareAndSet(false, true)) {
            appCoroutineScope.launch(dispatcherProvider.unavailableCatalog()) {
                try {
                    // LongRange.random is inclusive, so the wait is between 500 and 10,000 ms.
                    val delayMs = (UPDATE_DELAY_MIN_JITTER_MS..UPDATE_DELAY_MAX_JITTER_MS).random()
                    LOGGER.debug("Delaying App catalog download by {} ms to spread server load.", delayMs)
                    delay(delayMs)
                    val json = appCatalogStorage.fetchJson()

                    val appList = if (listener == null) {
                        appCatalogSyncManager.syncApplicationsIfNeeded(json)
                    } else {
                        appCatalogSyncManager.syncApplications(json)
                    }

                    appList.forEach { entry ->
                        val filePath = entry.installPath
                        // Icons are fetched again only for entries whose file at installPath is
                        // reported outdated.
                        if (catalogProcessorHelper.isOutdatedFile(filePath)) {
                            appCatalogDownloadIconManager.downloadIcon(entry.graphicsValue.label, entry.installPath)
                        }
                    }
                    listener?.downloadComplete()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    LOGGER.info("Download catalog failed", e)
                } finally {
                    // Runs on success and failure alike: the flag is cleared before the badge and
                    // managed statuses are recomputed from the cache.
                    updating.set(false)
                    updateBadge()
                    populateManagedAppsFromCatalog()
                }
            }
        }
    }

    /**
     * The normalized name becomes the local file name of the downloaded APK.
     */
    @Throws(IOException::class)
    open fun downloadEnterpriseApplication(entry: AppCatalogEntry) {
        startNewDownload(entry, AppCatalogNameNormalizer.INSTANCE.normalizeName(entry))
    }

    /**
     * Case-insensitive linear search of the in-memory cache only; unlike getFullAppCatEntries it
     * never loads stored JSON, so it returns null while the cache is empty.
     */
    fun findFromStorage(packageName: String?): AppCatalogEntry? {
        appCatalogEntryCache.forEach { entry ->
            if (entry.appTitle.equals(packageName, ignoreCase = true)) {
                return entry
            }
        }
        return null
    }

    override fun getAppCatalogJson(): String? = if (isCacheInitialized) appCatalogStorage.entriesCache else null

    override fun getAppCatalogRefreshedStateFlow(): Flow<Boolean> = appCatalogRefreshedFlow

    /**
     * Fallback status used by updateAppStatus when no download, task or installed package applies.
     */
    protected open fun getDefaultStatus(appCatalogEntry: AppCatalogEntry) = NOT_INSTALLED

    override fun getDownloadStateFlow(): Flow<String> = entryDownloadFlow

    override fun getEnterpriseAppCount() = getFullAppCatEntries().count { it.type.isEnterpriseApp }

    /**
     * Exact, case-sensitive match, unlike findFromStorage.
     */
    override fun getEntryByAppId(appId: String?): AppCatalogEntry? = getFullAppCatEntries().find { it.appTitle == appId }

    /**
     * Loads lazily: when the cache is empty and stored JSON exists it is rebuilt; with no stored
     * JSON the empty cache is returned. The returned list is the cache itself, not a copy.
     */
    override fun getFullAppCatEntries(): List<AppCatalogEntry> =
        appCatalogEntryCache.ifEmpty {
            appCatalogStorage.entriesCache?.let {
                updateAppCatalogCache(it)
            }
            appCatalogEntryCache
        }

    override fun getMarketAppCount() = getFullAppCatEntries().count { it.type.isPlayApp }

    override fun getSnapAppCount() = getFullAppCatEntries().count { it.type.isSnapApp }


    /**
     * Emission happens in a new coroutine so callers, including synchronized ones, never suspend
     * waiting for subscribers.
     */
    protected fun handleAppEntryNewState(entry: AppCatalogEntry, newState: AppInstallState) {
        appCatalogStateController.updateEntryState(entry, newState, false)
        appCoroutineScope.launch(dispatcherProvider.unavailableCatalog()) {
            entryDownloadFlow.emit(entry.appTitle)
        }
    }

    /**
     * A failed delete is only logged.
     */
    protected open fun handleAppFileDeletion(entry: AppCatalogEntry, file: File) {
        if (!file.delete()) {
            LOGGER.debug("Can't delete file {} on download error", file.path)
        }
    }

    /**
     * Hook for subclasses; called with true after an install task returns false and with false
     * when the download coroutine throws.
     */
    open fun handleFailure(entry: AppCatalogEntry, isInstallFailure: Boolean) {
        LOGGER.debug("Failure occurred with state : {}", entry.state.toString())
    }


    fun hasPendingDowngradeTasks() = downgradingTasks.isNotEmpty()

    protected open fun isApplicationInstalled(entry: AppCatalogEntry) = installationInfoService.isApplicationInstalled(entry.appTitle)

    /**
     * Downloads are keyed by packageName but install tasks by appTitle, so both keys are checked.
     */
    override fun isInstallationInProgress(appCatalogEntry: AppCatalogEntry): Boolean =
        downloaderPool.containsKey(appCatalogEntry.packageName) || installingTasks.containsKey(appCatalogEntry.appTitle)

    /**
     * If the installer UI closes while the package is still not installed, the entry becomes
     * INSTALL_FAILED; unknown packages are ignored and, unlike the package messages, this is not
     * gated on enrollment.
     */
    @Subscriptions(Subscription("net.quaritor.mobicontrol.appcontrol.INSTALLATION_UI_CLOSED"))
    fun onInstallationUiClosed(message: Message2) {
        val packageName = message.bundle.getString(KEY_PACKAGE)
        val appEntry = getEntryByAppId(packageName)

        LOGGER.debug("Installation of {} has UI closed", packageName)

        if (appEntry != null) {
            val installed = installationInfoService.isApplicationInstalled(packageName)
            if (!installed) {
                handleAppEntryNewState(appEntry, INSTALL_FAILED)
            }
        }
    }

    open fun runPreInstallApplicationScript(entry: AppCatalogEntry) {}

    /**
     * Any running downloader for the same package is cancelled and replaced, and a wake lock is
     * acquired for the download.
     */
    @Synchronized
    @Throws(IOException::class)
    protected fun startNewDownload(entry: AppCatalogEntry, normalizedName: String) {
        val packageName = entry.packageName
        val existingDownloader = downloaderPool[packageName]
        if (existingDownloader != null) {
            existingDownloader.cancel()
        }

        downloaderPool.remove(packageName)
        deviceWakeController.acquireWakeLock()

        // Fetched lazily, so the redirect settings are read only when appArchitecture is
        // non-empty, thanks to the short-circuit in the first condition.
        val redirectSettings by lazy { appCatalogStorage.fetchRedirectSettings() }


        val resourceManager = try {
            when {
                // An empty architecture or an empty server list downloads directly, with the
                // device ID header and a restriction flag set when networkRestriction is present;
                // otherwise fallBackToDsValue chooses between the redirect download with fallback
                // headers and the redirect download alone.
                entry.appArchitecture.isEmpty() || redirectSettings.serversValue.isEmpty() -> {
                    LOGGER.debug("proceeding via InstallURL")
                    val deviceIdHeader = appCatalogHttpHeaderProvider.deviceIdHeader
                    val isRestricted = entry.networkRestriction != null
                    resourceProcessor.createDownloader(packageName, entry.scheduleList, deviceIdHeader, isRestricted)
                }

                redirectSettings.fallBackToDsValue -> {
                    LOGGER.debug("proceeding via XtHubConfigURL with fallback to InstallURL")
                    xtHubAppCatalogDownloadProcessor.downloadWithFallback(
                        entry.appArchitecture,
                        redirectSettings,
                        resourceProcessor.getFallbackHeaders(packageName),
                    )
                }

                else -> {
                    LOGGER.debug("proceeding via XtHubConfigURL without fallback to InstallURL")
                    xtHubAppCatalogDownloadProcessor.download(entry.appArchitecture, redirectSettings)
                }
            }
        } catch (e: URISyntaxException) {
            // Wrapped so callers only need to handle IOException.
            throw IOException(e.message, e)
        }

        val file = File(catalogProcessorHelper.getPathToFile(normalizedName))
        // The listener is attached and the downloader registered before the download starts, so
        // the END check in handleProgress finds the key.
        resourceManager.addListener { event: DownloadEvent, _ ->
            handleProgress(entry, file, event)
        }
        downloaderPool[packageName] = resourceManager

        // The download waits up to WAIT_DELAY_MILLIS. Afterwards the file becomes readable by all
        // but writable only by its owner: the first setWritable clears write access for everyone
        // and the second restores it for the owner.
        appCoroutineScope.launch(dispatcherProvider.unavailableCatalog()) {
            runPreInstallApplicationScript(entry)
            try {
                resourceManager.download(file, WAIT_DELAY_MILLIS)
                filePermissionsManager.applyPermissionsRecursively(file.absolutePath)
                file.setReadable(true, false)
                file.setWritable(false, false)
                file.setWritable(true, true)
                file.deleteOnExit()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // The entry state is not changed here; only the hook runs and the queue moves on.
                LOGGER.error("download of '{}' failed", normalizedName, e)
                handleFailure(entry, false)
                scheduleNextEntry()
            }
        }
        // The calling thread, still holding this object's monitor, pauses 1,000 ms before
        // returning; an interrupt is only logged.
        try {
            Thread.sleep(WAITING_DEALAY)
        } catch (e: InterruptedException) {
            LOGGER.debug("Thread interrupted")
        }
    }

    /**
     * Persists the raw JSON before parsing, then rebuilds the cache, marks it initialized and
     * announces the refresh; the sorted entries are returned.
     */
    @Throws(AppCatalogException::class)
    override fun storeAppCatalogEntries(json: String): List<AppCatalogEntry> {
        appCatalogStorage.entriesCache = json

        updateAppCatalogCache(json).also {

            isCacheInitialized = true

            appCoroutineScope.launch(dispatcherProvider.unavailableCatalog()) {
                appCatalogRefreshedFlow.emit(true)
            }
            return it
        }
    }

    /**
     * Priority is downloading, then installing, then installed, then the default; an installed app
     * being reinstalled from a task, for example, reports INSTALLING.
     */
    protected open fun updateAppStatus(entry: AppCatalogEntry) {
        val status = when {
            downloaderPool.containsKey(entry.packageName) -> DOWNLOADING
            installingTasks.containsKey(entry.appTitle) -> INSTALLING
            isApplicationInstalled(entry) -> INSTALLED
            else -> getDefaultStatus(entry)
        }
        appCatalogStateController.updateEntryState(entry, status, true)
    }

    /**
     * Empty hook called after each failed or finished download or install so subclasses can start
     * the next entry.
     */
    open fun scheduleNextEntry() {
    }

    //region Companion
    companion object {
        internal val LOGGER: Logger = LoggerFactory.getLogger(DefaultCatalogProcessor::class.java)
        /**
         * Pause in milliseconds applied by startNewDownload after launching a download.
         */
        private const val WAITING_DEALAY: Long = 1000

        /**
         * 120,000 ms, passed to Downloader.download.
         */
        internal const val WAIT_DELAY_MILLIS: Int = 2 * 60 * 1000

        /**
         * 300,000 ms before a stored downgrade path is abandoned.
         */
        private const val STUCK_UNINSTALLATION_TIMEOUT_MILLIS: Long = 5 * 60 * 1000 // 5 minutes

        /**
         * Bounds in milliseconds of the random wait before each catalog fetch.
         */
        internal const val UPDATE_DELAY_MIN_JITTER_MS = 500L
        internal const val UPDATE_DELAY_MAX_JITTER_MS = 10_000L // 10sec

        /**
         * Bundle key holding the package name in the package and installation UI messages.
         */
        internal const val KEY_PACKAGE = "package"
    }
    //endregion

    //region Inner classes
    private abstract inner class InstallOrUninstallTask(
        val name: String,
        val appCatalogEntry: AppCatalogEntry,
        val filePath: String,
    ) {

        abstract fun run(): Boolean

        abstract fun onSuccess()

        abstract fun onFailure()
    }

    /**
     * Installs or updates from the downloaded path; success marks the entry INSTALLED.
     */
    private inner class InstallationTask(appCatalogEntry: AppCatalogEntry, filePath: String) : InstallOrUninstallTask("Installation", appCatalogEntry, filePath) {

        override fun run(): Boolean = installApplication(filePath)

        override fun onSuccess() = handleAppEntryNewState(appCatalogEntry, INSTALLED)

        override fun onFailure() = Unit
    }


    /**
     * Stores the downgrade APK path before uninstalling, so onAppUninstalled can find it; a failed
     * uninstall removes the path again.
     */
    private inner class UninstallationTask(appCatalogEntry: AppCatalogEntry, filePath: String) : InstallOrUninstallTask("Uninstallation", appCatalogEntry, filePath) {

        override fun run(): Boolean {
            val appName = appCatalogEntry.appTitle
            downgradingTasks[appName] = filePath
            return uninstallApplication(appName)
        }

        override fun onSuccess() = Unit

        override fun onFailure() {
            downgradingTasks.remove(appCatalogEntry.appTitle)
        }
    }

    //endregion
}
