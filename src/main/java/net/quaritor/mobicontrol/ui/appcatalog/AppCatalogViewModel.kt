/*
 * Backs the app catalog screen with data and actions. Entries come from CatalogProcessor and are
 * filtered by the shared AppFilter and a caller-supplied predicate, then sorted using the flags in
 * AppCatalogSettings. Actions such as search, mark-as-read and refresh change that state and then
 * emit true on appCatalogChangesFlow so the UI reloads its list. Download requests travel over the
 * MessageBus, and screenshots are downloaded to files and decoded into bitmaps.
 * subscribeOnAppCatalogUpdates and unsubscribeOnAppCatalogUpdates should be called as a pair
 * around the screen's lifetime.
 */
package net.quaritor.mobicontrol.ui.appcatalog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.catalog.AppCatalogEntry
import app.catalog.AppCatalogSettings
import app.catalog.AppCatalogSortOrder
import catalog.AppCatalogSortOrderAlternate
import app.catalog.AppFilter
import app.catalog.AppInstallState
import app.catalog.AppType
import app.catalog.provider.CatalogSource
import app.download2.ResourceManagerProcessor
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.policy.AgentConfiguration
import com.google.inject.Inject
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.MobiControlException
import net.quaritor.mobicontrol.preconditions.Preconditions
import org.slf4j.LoggerFactory

@SuppressLint("CheckResult")
class AppCatalogViewModel @Inject constructor(
    private val appCatalogStateChangeListener: AppCatalogStateChangeListener,
    private val appCatalogStorage: AppCatalogSettings,
    private val catalogProcessor: CatalogProcessor,
    private val messageBus: MessageBus,
    private val resourceManagerProcessor: ResourceManagerProcessor,
    private val dispatcherProvider: CatalogSource,
    private val agentConfiguration: AgentConfiguration,
) : ViewModel() {

    companion object {

        /**
         * 120000 ms is two minutes, applied to each screenshot download separately.
         */
        private const val DOWNLOAD_TIMEOUT_IN_MS: Int = 120000

        private val LOGGER = LoggerFactory.getLogger(AppCatalogViewModel::class.java)
    }

    /**
     * This flow has no replay or buffer, so an emit while nothing is collecting is dropped rather
     * than delivered later.
     */
    private val _appCatalogChangesFlow = MutableSharedFlow<Boolean>()
    val appCatalogChangesFlow: Flow<Boolean> = _appCatalogChangesFlow
    /**
     * This filter is shared by all calls. Its search text persists between calls, while its flags
     * are reloaded from settings on every listing.
     */
    val filter = AppFilter(AppFilter.FILTER_ALL)

    /**
     * Fetches the catalog JSON for this title, parses it and looks up the entry with the same
     * title. Only a MobiControlException is caught. Any other failure propagates, and a missing
     * entry or empty graphics list yields an empty list.
     */
    private fun downloadScreenshotUrlsForAppId(appEntry: AppCatalogEntry): List<String> {
        try {
            val json = appCatalogStorage.fetchAppJson(appEntry.appTitle)
            val entries = appCatalogStorage.loadEntries(json)
            val entry = entries.find { it.appTitle == appEntry.appTitle }
            if (entry != null && entry.graphicsValue.items.isNotEmpty()) {
                return entry.graphicsValue.items
            }
        } catch (e: MobiControlException) {
            LOGGER.error("Failed to download new screenshot URLs for ${appEntry.appTitle}", e)
        }
        return emptyList()
    }

    private fun getLaunchIntent(context: Context, appEntry: AppCatalogEntry): Intent? {
        // Snap entries launch one fixed package. Other entries use appTitle as the package name,
        // and the lookup returns null when that package has no launchable activity.
        val packageName = if (appEntry.type == AppType.APP_TYPE_SNAP) "net.quaritor.snap" else appEntry.appTitle
        return context.packageManager.getLaunchIntentForPackage(packageName)
    }

    fun getAppCatalogEntry(appEntryId: String): AppCatalogEntry = catalogProcessor.getEntryByAppId(appEntryId)

    fun getAppIntent(appEntry: AppCatalogEntry): Intent {
        val configUri = appCatalogStorage.getAppConfiguration(appEntry)
        val uri = configUri.toString()
        // null.toString() yields a non-empty "null" string, so the null check is needed
        // separately. A failure throws IllegalArgumentException.
        require(configUri != null && uri.isNotEmpty()) { "Failed to get Configuration URI" }
        // NEW_TASK allows the intent to be started from a non-Activity context.
        return Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    fun getCatalogDescription(appEntryId: String): String = appCatalogStorage.getDescription(appEntryId)

    fun getDisplayAppCatEntries(marketFilter: (AppCatalogEntry) -> Boolean) : List<AppCatalogEntry> {
        filter.setFilterFlags(appCatalogStorage.filterFlag)
        val ret = catalogProcessor.fullAppCatEntries
                .filter { filter.matches(it) && marketFilter(it) }
        // Name order is the tie-breaker, taken from the same enum family as the primary order: the
        // first family when sortOrderFlag is 0, the alternate family otherwise.
        val sort: Comparator<AppCatalogEntry> = if (appCatalogStorage.sortOrderFlag == 0) AppCatalogSortOrder.SORT_BY_NAME else AppCatalogSortOrderAlternate.SORT_BY_NAME
        // sortFlag is used as an index into the chosen enum's values, so it must lie in the range
        // 0 to size minus 1.
        val selected: Comparator<AppCatalogEntry> =
            if (appCatalogStorage.sortOrderFlag == 0) AppCatalogSortOrder.values()[appCatalogStorage.sortFlag]
            else AppCatalogSortOrderAlternate.values()[appCatalogStorage.sortFlag]
        // The entries are compared by the selected order first, and only entries that tie there
        // are ordered by name.
        val comparator: Comparator<AppCatalogEntry> = selected.then(sort)

        return ret.sortedWith(comparator)
    }

    val numEnterpriseApps: Int
        get() = catalogProcessor.enterpriseAppCount

    val numMarketApps: Int
        get() = catalogProcessor.marketAppCount

    val numSnapApps: Int
        get() = catalogProcessor.snapAppCount

    val searchText: String
        get() = filter.searchText

    val isAfwAgent: Boolean
        get() = agentConfiguration.apiConfiguration.isAfwProfileManaged

    fun onDownloadBtnClick(context: Context, appEntry: AppCatalogEntry?){
        appEntry?.let {
            val packageManager = context.packageManager
            // An entry at its latest version is launched, and nothing happens if it has no launch
            // intent. A snap entry that is not at its latest version gets no action at all.
            if (appEntry.isLatestVersion && packageManager != null) {
                Preconditions.actIfNotNull(getLaunchIntent(context, appEntry)) { context.startActivity(it) }
            } else if (appEntry.type != AppType.APP_TYPE_SNAP) {
                if (appEntry.type.isEnterpriseApp) {
                    // Only enterprise apps are marked DOWNLOADING locally before the request is
                    // sent. Market apps rely entirely on the message.
                    appEntry.setState(AppInstallState.DOWNLOADING)
                }
                val message2 = Message2.create("net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD")
                message2.data.putString("appId", appEntry.appTitle)
                messageBus.send(message2)
            }
        }
    }

    /**
     * The UI is signalled twice: once immediately, and again from the completion callback after
     * the catalog download finishes.
     */
    fun refresh(){
        viewModelScope.launch(dispatcherProvider.unavailableCatalog()){
            _appCatalogChangesFlow.emit(true)
        }
        // The unread count is announced as changed before the download starts.
        messageBus.publish(Message2.create("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED"))
        catalogProcessor.downloadApplicationCatalog {
            viewModelScope.launch(dispatcherProvider.unavailableCatalog()){
                _appCatalogChangesFlow.emit(true)
            }
        }
    }

    /**
     * Marks the entry as read in storage first, so the reload that follows the signal sees the new
     * status.
     */
    fun removeNewStatusFromEntry(appEntry: AppCatalogEntry?){
        appCatalogStorage.markAsRead(appEntry)
        viewModelScope.launch(dispatcherProvider.unavailableCatalog()){
            _appCatalogChangesFlow.emit(true)
        }
    }

    /**
     * Each URL is paired with a running index, so the URLs a and b are saved to
     * getScriptFilePath(0) and getScriptFilePath(1). The first failed download is logged and ends
     * the flow, so later URLs are not attempted. Each saved file is then decoded from disk.
     */
    fun requestScreenshots(appEntry: AppCatalogEntry): Flow<Bitmap> = appEntry.graphicsValue.items.asFlow()
        .zip((0..Int.MAX_VALUE).asFlow()) { url, i ->
            val scriptFilePath = appEntry.getScriptFilePath(i)
            resourceManagerProcessor.createDownloader(url).download(File(scriptFilePath), DOWNLOAD_TIMEOUT_IN_MS)
            scriptFilePath
        }.catch { e -> LOGGER.debug("Failed to download screenshot", e) }
        .map { BitmapFactory.decodeFile(it) }

    /**
     * Changes only the shared filter's search text. The new text takes effect in the next
     * getDisplayAppCatEntries call.
     */
    fun setSearchFilter(text: String?){
        filter.setSearchText(text)
        viewModelScope.launch(dispatcherProvider.unavailableCatalog()){
            _appCatalogChangesFlow.emit(true)
        }
    }

    /**
     * Exposes CatalogProcessor's flows directly without any mapping.
     */
    fun subscribeForAppCatalogRefreshed() = catalogProcessor.appCatalogRefreshedStateFlow

    fun subscribeForItemDownloadProgressChanged() = catalogProcessor.downloadStateFlow

    fun subscribeOnAppCatalogUpdates(){
        // Registers the listener for the destinations it declares. The same pair must be passed to
        // unsubscribe.
        messageBus.subscribe(AppCatalogStateChangeListener.getDestinations(), appCatalogStateChangeListener)
    }

    fun unsubscribeOnAppCatalogUpdates(){
        messageBus.unsubscribe(AppCatalogStateChangeListener.getDestinations(), appCatalogStateChangeListener)
    }

    /**
     * URLs are replaced only when a non-empty list came back, so a failed or empty lookup keeps
     * the existing screenshots.
     */
    fun updateScreenshotUrlsForAppId(appEntry: AppCatalogEntry){
        val screenshotUrls = downloadScreenshotUrlsForAppId(appEntry)
        if (screenshotUrls.isNotEmpty()){
            LOGGER.debug("Updating screenshot URLs for ${appEntry.appTitle}")
            appEntry.graphicsValue.replaceItems(screenshotUrls)
        }
    }

    /**
     * Holds the same dependencies as the view model and passes them to its constructor in the same
     * order.
     */
    class Factory @Inject constructor(
        private val appCatalogStateChangeListener: AppCatalogStateChangeListener,
        private val appCatalogStorage: AppCatalogSettings,
        private val catalogProcessor: CatalogProcessor,
        private val messageBus: MessageBus,
        private val resourceManagerProcessor: ResourceManagerProcessor,
        private val dispatcherProvider: CatalogSource,
        private val agentConfiguration: AgentConfiguration,
    ) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom also accepts a request for a supertype such as ViewModel itself.
            if (modelClass.isAssignableFrom(AppCatalogViewModel::class.java)) {
                LOGGER.debug("new instance created")
                @Suppress("UNCHECKED_CAST")
                return AppCatalogViewModel(
                    appCatalogStateChangeListener,
                    appCatalogStorage,
                    catalogProcessor,
                    messageBus,
                    resourceManagerProcessor,
                    dispatcherProvider,
                    agentConfiguration,
                ) as T
            }
            // Any other requested class is rejected with this exception.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
