/*
 * Shows the app catalog entries of one app type in a pull-to-refresh list and passes title-bar
 * search text on to a view model that is shared across the activity. The adapter stores no data:
 * every count and bind reads `getDisplayAppCatEntries(appTypeFilter)`, so the list matches
 * whatever the view model holds at that moment. Three view-model flows drive redraws: a
 * catalog-change flow calls `update()`, a progress flow redraws one row and a refresh flow redraws
 * every row. Lifecycle order matters: `onCreate` injects and builds the view model,
 * `onViewCreated` sets the views and the type id, `onResume` subscribes and refreshes, and
 * `onPause` unsubscribes.
 */
package net.quaritor.mobicontrol.ui.appcatalog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.catalog.AppCatalogEntry
import app.catalog.AppInstallState
import app.catalog.AppType
import app.catalog.provider.CatalogSource
import com.google.inject.Inject
import androidx.core.view.ViewCompat
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.R
import net.quaritor.mobicontrol.preconditions.Preconditions
import net.quaritor.mobicontrol.ui.OnSearchUpdate
import net.quaritor.mobicontrol.ui.TitleBarManager
import net.quaritor.mobicontrol.ui.UiHelper
import org.slf4j.LoggerFactory

class AppCatalogContentFragment : Fragment() {
    /**
     * This default stays in force unless the fragment arguments replace it in `onViewCreated`. The
     * filter reads this field each time it runs, so a change affects the next list read.
     */
    private var appTypeId = AppType.APP_TYPE_CONSUMER.id

    @Inject
    lateinit var viewModelFactory: AppCatalogViewModel.Factory

    /**
     * Because it is scoped to the activity, every fragment in that activity that asks for this
     * class with the same factory gets the same instance.
     */
    internal lateinit var appCatalogViewModel: AppCatalogViewModel

    /**
     * Only its `fallbackCatalog()` is used here, as the context that `flowOn` moves the upstream
     * work onto.
     */
    @Inject
    lateinit var dispatcherProvider: CatalogSource

    /**
     * Replaces this fragment with the settings screen. Nothing happens if the fragment has no
     * activity.
     */
    private val onNewSettingsClickListener =
        View.OnClickListener {
            Preconditions.actIfNotNull(activity) { fragmentActivity ->
                Preconditions.actIfNotNull(fragmentActivity.supportFragmentManager) { fragmentManager ->
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    UiHelper.replaceFragment(fragmentTransaction, NewAppCatalogSettingFragment())
                }
            }
        }

    /**
     * Every list query passes this same predicate, so item counts, binding positions and progress
     * lookups all index the same filtered list.
     */
    val appTypeFilter: (AppCatalogEntry) -> Boolean =
        { appCatalogEntry ->
            appCatalogEntry.type.id == appTypeId
        }

    /**
     * Fetches the filtered list again on each bind. `position` must be valid in that list: with
     * three matching entries, position 2 is the third entry.
     */
    private fun bindViewHolder(holder: AppCatalogViewHolder, position: Int) {

        val appCatalogEntry =
            appCatalogViewModel.getDisplayAppCatEntries(appTypeFilter)[position]
        holder.button.setOnClickListener { button ->
            appCatalogViewModel.onDownloadBtnClick(
                button.context,
                appCatalogEntry,
            )
            // Once the download request is made, this view ignores further taps; nothing in this
            // method sets it clickable again.
            button.isClickable = false
        }
        holder.itemView.setOnClickListener { onItemClick(appCatalogEntry) }
        // Runs on every bind, so a failed entry shows its toast again each time its row is bound
        // or redrawn.
        notifyIfDownloadOrInstallationFailed(appCatalogEntry)

        holder.bind(appCatalogEntry)
    }

    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * The loading spinner is switched on at the end of this method and stays on until `update()`
     * or the change flow's error handler turns it off.
     */
    private fun configureTitleBar() {
        val titleBarManager = UiHelper.getTitleBarManager(activity)
        if (titleBarManager.isInSearchMode) {
            titleBarManager.disableSettingsButton()
        } else {
            titleBarManager.resetButtons()
        }
        val onSearchUpdate =
            object : OnSearchUpdate {
                // Pull-to-refresh is disabled while a search is open and enabled again when the
                // search closes.
                override fun searchClosed() {
                    swipeRefreshLayout.isEnabled = true
                }

                override fun searchStarted() {
                    swipeRefreshLayout.isEnabled = false
                }

                override fun searchTextUpdated(text: String) {
                    appCatalogViewModel.setSearchFilter(text)
                }
            }

        if (titleBarManager.isInSearchMode) {
            // When search mode survives, text already typed is put back into the field; a blank
            // query shows the hint instead.
            if (appCatalogViewModel.searchText.isNotBlank()) {
                titleBarManager.setSearchButton(onSearchUpdate, appCatalogViewModel.searchText)
            } else {
                titleBarManager.setSearchButton(onSearchUpdate, R.string.app_catalog_search_hint_new)
            }
        } else {
            // Title Bar Settings
            titleBarManager.setSearchButton(
                onSearchUpdate,
                R.string.app_catalog_search_hint_new,
            )
        }

        // To create New App Catalog Entry Settings
        titleBarManager.setSettingsButton(R.drawable.ic_filter, onNewSettingsClickListener)
        swipeRefreshLayout.isRefreshing = true
    }

    /**
     * The adapter only forwards to this fragment and the view model, so a data change must be
     * followed by a notify call to reach the screen.
     */
    private fun createAdapter() = object : RecyclerView.Adapter<AppCatalogViewHolder>() {
        override fun getItemCount() = appCatalogViewModel.getDisplayAppCatEntries(appTypeFilter).size

        override fun onBindViewHolder(viewHolder: AppCatalogViewHolder, position: Int) {
            this@AppCatalogContentFragment.bindViewHolder(viewHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppCatalogViewHolder {
            val itemViewInstance =
                LayoutInflater.from(recyclerView.context).inflate(
                    R.layout.app_catalog_list_item,
                    parent,
                    false,
                )
            return AppCatalogViewHolder(itemViewInstance)
        }
    }

    /**
     * Notify any failed Downloads / Installations
     */
    private fun notifyIfDownloadOrInstallationFailed(appCatEntry: AppCatalogEntry) {
        LOGGER.debug("progress {}", appCatEntry.state)
        // Only the two failure states produce a toast; every other state is only logged.
        when (appCatEntry.state) {
            AppInstallState.INSTALL_FAILED -> {
                Toast
                    .makeText(context, resources.getString(R.string.InstallFailed), Toast.LENGTH_LONG)
                    .show()
            }

            AppInstallState.DOWNLOAD_FAILED -> {
                Toast
                    .makeText(context, R.string.str_download_error, Toast.LENGTH_LONG)
                    .show()
            }

            else -> {
                LOGGER.debug("Unknown State {}", appCatEntry.state)
            }
        }
    }

    /**
     * Opens the details screen keyed by the entry's app title and clears the entry's new status.
     * After that, any open search is cancelled.
     */
    private fun onItemClick(entry: AppCatalogEntry) {
        Preconditions.actIfNotNull(activity) { fragmentActivity ->
            Preconditions.actIfNotNull(fragmentActivity.supportFragmentManager) { fragmentManager ->
                val fragmentTransaction = fragmentManager.beginTransaction()
                UiHelper.replaceFragment(
                    fragmentTransaction,
                    AppCatalogDetailsFragment.newInstance(entry.appTitle),
                )
                appCatalogViewModel.removeNewStatusFromEntry(entry)
            }
            val titleBarManager = UiHelper.getTitleBarManager(fragmentActivity)
            if (titleBarManager.isInSearchMode) {
                titleBarManager.cancelSearchMode()
            }
        }
    }

    /**
     * Redraws every row, stops the spinner, and switches between the empty view and the list. For
     * an empty list, the empty view becomes VISIBLE and the list INVISIBLE.
     */
    @SuppressLint("NotifyDataSetChanged")
    internal fun update() {
        val entries =
            appCatalogViewModel.getDisplayAppCatEntries(appTypeFilter)
        Preconditions.actIfNotNull(recyclerView.adapter) {
            recyclerView.adapter?.notifyDataSetChanged()
        }
        // Update refresh state
        swipeRefreshLayout.isRefreshing = false
        // Update empty view state
        Preconditions.actIfNotNull(view) {
            it.requireViewById<View>(android.R.id.empty).visibility =
                if (entries.isEmpty()) View.VISIBLE else View.GONE
        }
        recyclerView.visibility = if (entries.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        InjectorAccess.getInjector().injectMembers(this)

        appCatalogViewModel = ViewModelProvider(requireActivity(), viewModelFactory)[AppCatalogViewModel::class.java]

        // Collection starts each time the fragment reaches STARTED and is cancelled when it drops
        // below. That comes after `onViewCreated`, so the lateinit views are already set.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                appCatalogViewModel.appCatalogChangesFlow
                    .onEach { update() }
                    .catch {
                        // After an error the flow has finished, so catalog changes are ignored
                        // until collection restarts on the next STARTED.
                        Preconditions.fail(it)
                        swipeRefreshLayout.isRefreshing = false
                    }.collect()
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Turns an updated app name into its row position. Names that are not in the
                // filtered list are dropped, so if "X" is at index 4 only row 4 is redrawn.
                appCatalogViewModel
                    .subscribeForItemDownloadProgressChanged()
                    .map { updatedAppName ->
                        val entries = appCatalogViewModel.getDisplayAppCatEntries(appTypeFilter)
                        val index = entries.indexOfFirst { entry -> entry.appTitle == updatedAppName }
                        if (index >= 0) index else null
                    }.filterNotNull()
                    .flowOn(dispatcherProvider.fallbackCatalog())
                    .onEach { position ->
                        LOGGER.debug("position {} ->>", position)
                        recyclerView.adapter?.notifyItemChanged(position)
                    }.catch {
                        Preconditions.fail(it)
                    }.collect()
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each emission redraws every row; this flow has no error handler of its own.
                appCatalogViewModel.subscribeForAppCatalogRefreshed()
                    .flowOn(dispatcherProvider.fallbackCatalog())
                    .collect {
                        LOGGER.debug("notifyDatasetChanged when all catalog entry downloaded ->>")
                        recyclerView.adapter?.notifyDataSetChanged()
                    }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_application_catalog_content, container, false)

    /**
     * Resets the title bar the same way `configureTitleBar` starts, and ends the subscription
     * opened in `onResume`.
     */
    override fun onPause() {
        val titleBarManager = UiHelper.getTitleBarManager(activity)
        if (titleBarManager.isInSearchMode) {
            titleBarManager.disableSettingsButton()
        } else {
            titleBarManager.resetButtons()
        }
        appCatalogViewModel.unsubscribeOnAppCatalogUpdates()
        super.onPause()
    }

    /**
     * Subscribes before refreshing, so changes caused by the refresh reach the flows collected in
     * `onCreate`.
     */
    override fun onResume() {
        super.onResume()

        configureTitleBar()

        appCatalogViewModel.subscribeOnAppCatalogUpdates()
        appCatalogViewModel.refresh()
    }

    /**
     * The key is written only while searching, so its presence alone marks search mode on restore.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val titleBarManager = UiHelper.getTitleBarManager(activity)
        if (titleBarManager.isInSearchMode) {
            outState.putBoolean(IS_IN_SEARCH_MODE, true)
        }

        super.onSaveInstanceState(outState)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.requireViewById(R.id.swipeRefreshLayout)

        recyclerView = view.requireViewById(android.R.id.list)

        // Turns on nested scrolling for the frame layout that holds the list.
        ViewCompat.setNestedScrollingEnabled(view.requireViewById<FrameLayout>(R.id.frameLayout), true)

        Preconditions.actIfNotNull(activity) { fragmentActivity ->
            // Set swipe refresh
            swipeRefreshLayout.setOnRefreshListener {
                appCatalogViewModel.refresh()
            }
            swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(fragmentActivity, R.color.colorPrimary),
            )
        }

        // Recycler View
        Preconditions.actIfNotNull(context) { context ->
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = createAdapter()
        }

        // Arguments come from `newInstance`. Without them, the consumer type id stays and the
        // empty-view texts are left as they are.
        Preconditions.actIfNotNull(arguments) {
            val title = it.getString(TITLE)
            val noAppTitle: TextView = view.requireViewById(R.id.no_apps_title)
            noAppTitle.text = getString(R.string.app_catalog_no_applications, title)

            val noAppDescription: TextView = view.requireViewById(R.id.no_apps_description)
            noAppDescription.text = getString(R.string.app_catalog_no_apps_description, title)
            // This is set after the adapter is attached; the next list read picks up the new id.
            appTypeId = it.getInt(APP_TYPE_ID)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // A fragment restored from a search state leaves search mode and clears the filter, so it
        // starts with the unfiltered list.
        if (savedInstanceState != null && savedInstanceState.containsKey(IS_IN_SEARCH_MODE)) {
            val titleBarManager = UiHelper.getTitleBarManager(activity)
            titleBarManager.resetButtons()
            titleBarManager.cancelSearchMode()
            appCatalogViewModel.setSearchFilter("")
        }
    }

    companion object {
        private const val TITLE = "title"
        private const val APP_TYPE_ID = "appTypeId"

        private const val IS_IN_SEARCH_MODE = "isInSearchMode"

        @JvmStatic
        fun newInstance(appTypeId: Int, title: String) =
            AppCatalogContentFragment().apply {
                arguments =
                    Bundle().apply {
                        putString(TITLE, title)
                        putInt(APP_TYPE_ID, appTypeId)
                    }
            }

        private val LOGGER = LoggerFactory.getLogger(AppCatalogContentFragment::class.java)
    }
}
