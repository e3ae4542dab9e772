/*
 * Shows one folder of the content library as a RecyclerView list, with a search box, a filter
 * settings button and a menu to download or delete everything. The folder ID arrives in the
 * fragment arguments, and zero means the library root. Opening a folder pushes a new instance of
 * this fragment onto the back stack, and the back key pops it again. Every instance shares one
 * activity-scoped ContentLibraryViewModel. Collectors bound to the view lifecycle run only while
 * the fragment is RESUMED, and onPause cancels the background jobs.
 */
package net.quaritor.mobicontrol.ui.contentmanagement

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat.getColor
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import strings.ContextWrapperHolder
import app.content.ContentItem
import app.catalog.provider.CatalogSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.R
import net.quaritor.mobicontrol.preconditions.Preconditions
import net.quaritor.mobicontrol.ui.AlertDialogContentBuilder
import net.quaritor.mobicontrol.ui.OnSearchUpdate
import net.quaritor.mobicontrol.ui.UiHelper
import org.slf4j.LoggerFactory
import toast.ToastManager
import app.util2.FileSizeFormatter

class ContentLibraryFragment : Fragment(), BackKeyOverrideHandler {

    /**
     * Set in onViewCreated from the activity-scoped provider. Every user of it null-checks it and
     * either logs VIEW_MODEL_IS_NULL_TEXT or silently skips.
     */
    private var contentLibraryViewModel: ContentLibraryViewModel? = null

    /**
     * Each job field holds at most one running coroutine. Its starter cancels the previous one
     * before replacing it, and onPause cancels and clears all three.
     */
    private var deleteJob: Job? = null
    private var downloadAddRequestJob: Job? = null

    private var showDownloadAllDialogJob: Job? = null

    /**
     * Supplies the coroutine contexts passed to withContext by the delete, download and
     * download-dialog jobs.
     */
    @Inject
    internal lateinit var dispatcherProvider: CatalogSource

    @Inject
    internal lateinit var toastManager: ToastManager

    /**
     * Filled by injectMembers in onCreate, which must run before onViewCreated reads this factory.
     */
    @Inject
    private lateinit var viewModelFactory: ContentLibraryViewModel.Factory
    /**
     * The adapter reads this list directly by position, and it starts empty. Whoever replaces it
     * must notify the adapter, or the rows will not match the list.
     */
    var contentLibraryItems: List<ContentItem> = emptyList()
    /**
     * Zero stands for the library root, both in handleBackKey and in onResume's title choice.
     * onCreateView overwrites it from the arguments.
     */
    var currentFolderId: Long = 0L
    var contentLibraryPopulatedView: LinearLayout? = null
    var recyclerView: RecyclerView? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * While a search is active, pull-to-refresh is disabled so a refresh cannot run alongside
     * filtering. Closing the search re-enables it and asks the view model to reload the current
     * folder.
     */
    private val searchListener: OnSearchUpdate = object : OnSearchUpdate {
        override fun searchStarted() {
            swipeRefreshLayout?.isEnabled = false
        }

        override fun searchTextUpdated(text: String) {
            contentLibraryViewModel?.filterBy(text)
        }

        override fun searchClosed() {
            swipeRefreshLayout?.isEnabled = true
            contentLibraryViewModel?.notifyContentLibraryItemsChanged(currentFolderId)
        }
    }

    private val settingsListener = View.OnClickListener {
        val fragmentManager = parentFragmentManager.beginTransaction()
        UiHelper.replaceFragment(fragmentManager, ContentLibrarySettingFragment())
    }

    /**
     * Runs deleteAllDocumentsAction in the context from unavailableCatalog(). A repeated call
     * cancels the earlier delete first.
     */
    private fun deleteAllDocuments() {
        val viewModel = contentLibraryViewModel ?: run {
            LOGGER.error(VIEW_MODEL_IS_NULL_TEXT)
            return
        }
        deleteJob?.cancel()
        deleteJob = lifecycleScope.launch {
            try {
                withContext(dispatcherProvider.unavailableCatalog()) { deleteAllDocumentsAction(viewModel) }
            } catch (exception: CancellationException) {
                throw exception
            } catch (throwable: Throwable) {
                Preconditions.fail(throwable)
            }
        }
    }

    /**
     * Runs downloadAddRequestAction in the fallbackCatalog() context. Any failure other than
     * cancellation shows the not-enough-space toast, logs the error and skips the reload.
     */
    private fun downloadAddRequest() {
        val viewModel = contentLibraryViewModel ?: run {
            LOGGER.error(VIEW_MODEL_IS_NULL_TEXT)
            return
        }
        downloadAddRequestJob?.cancel()
        downloadAddRequestJob = lifecycleScope.launch {
            try {
                withContext(dispatcherProvider.fallbackCatalog()) {
                    downloadAddRequestAction(viewModel)
                }
                // Runs only after withContext returns, so the folder reload comes after the
                // download request has finished.
                viewModel.notifyContentLibraryItemsChanged(currentFolderId)
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Throwable) {
                toastManager.showToast(R.string.error_not_enough_space)
                LOGGER.error("Failed downloading", exception)
            }
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(ContentLibraryFragment::class.java)

        private const val CURRENT_FOLDER_ID = "currentFolderId"

        private val VIEW_MODEL_IS_NULL_TEXT = "ViewModel is null"

        /**
         * Values returned by getItemViewType. onCreateViewHolder ignores the view type and
         * inflates one layout for both.
         */
        private const val FILE_ITEM = 0

        private const val FOLDER_ITEM = 1

        @JvmStatic
        @JvmOverloads
        fun newInstance(folderId: Long = 0L): ContentLibraryFragment {
            val args = Bundle()
            args.putLong(CURRENT_FOLDER_ID, folderId)

            val contentManagementFragment = ContentLibraryFragment()
            contentManagementFragment.arguments = args
            return contentManagementFragment
        }

        /**
         * Sums the size of every item and formats the total. For example, items of 1000 and 500
         * bytes pass 1500 to FileSizeFormatter, and an empty list passes 0.
         */
        private fun getTotalFilesSize(context: Context, listItems: List<ContentItem>): String {
            val bytes = listItems.sumOf { it.size }
            return FileSizeFormatter.formatSize(ContextWrapperHolder(context), bytes)
        }
    }

    /**
     * Linear search for the first item with this fileId, then redraws only that row. For example,
     * if fileId 7 sits at index 2, notifyItemChanged(2) is called. When nothing matches or there
     * is no adapter, nothing happens.
     */
    fun notifyItemChangedByFileId(itemId: Int) {
        for (i in contentLibraryItems.indices) {
            if (contentLibraryItems[i].fileId == itemId) {
                val adapter = recyclerView?.adapter
                Preconditions.actIfNotNull(adapter
                ) { viewAdapter -> viewAdapter.notifyItemChanged(i) }
                break
            }
        }
    }

    /**
     * Checks folder first, then isFile; any other item counts as not yet downloaded and starts a
     * download. Whichever branch runs, an active search is cancelled afterwards.
     */
    private fun onButtonClick(item: ContentItem) {
        if (item.isFolder) {
            openFolder(item.id)
        } else if (item.isFile) {
            contentLibraryViewModel?.openFile(item)
        } else {
            contentLibraryViewModel?.startDownload(item)
            notifyItemChangedByFileId(item.fileId)
        }

        val titleBarManager = UiHelper.getTitleBarManager(activity)
        if (titleBarManager.isInSearchMode) {
            titleBarManager.cancelSearchMode()
        }
    }

    /**
     * The details view model comes from the activity-scoped provider. The load therefore goes into
     * an instance that outlives this fragment's replacement by ContentLibraryDetailsFragment.
     */
    private fun onDocumentDetailsClick(documentInfo: ContentItem) {
        val transaction: FragmentTransaction = parentFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right)
        val contentLibraryDetailsFragmentFactory = InjectorAccess.getInjector()
            .getInstance(ContentLibraryDetailsViewModel.ContentLibraryDetailsFactory::class.java)
        ViewModelProvider(requireActivity(),
            contentLibraryDetailsFragmentFactory
        ).get(ContentLibraryDetailsViewModel::class.java)
            .loadContentInfoItemById(documentInfo.id)
        UiHelper.replaceFragment(transaction, ContentLibraryDetailsFragment())
    }

    /**
     * Tapping a folder row does nothing; folders open only through the item's button in
     * onButtonClick.
     */
    private fun onRowClick(item: ContentItem) {
        if (!item.isFolder) {
            onDocumentDetailsClick(item)
        }
    }

    /**
     * Each folder level is a separate fragment instance on the back stack, which handleBackKey
     * pops to return to the parent.
     */
    private fun openFolder(folderId: Long) {
        val transaction: FragmentTransaction = parentFragmentManager.beginTransaction()

        transaction.setCustomAnimations(R.anim.slide_in_right,
            R.anim.slide_out_left,
            R.anim.slide_in_left,
            R.anim.slide_out_right)

        transaction.replace(R.id.contentFragment, newInstance(folderId))
            .addToBackStack(null)
            .commit()
    }

    /**
     * Only the red positive button starts deleteAllDocuments; both buttons close the dialog.
     */
    private fun showDeleteConfirmationDialog() {
        val dialog = AlertDialogContentBuilder.createAlertDialogContentBuilder(requireActivity())
        dialog.setIcon(R.drawable.ic_delete_bucket_red)
            .setTitle(R.string.content_library_delete_all)
            .setMessage(R.string.cm_delete_all_files_confirmation)
            .setPositiveButton(getColor(requireActivity(), R.color.holo_red_dark), resources.getString(R.string.delete)
            ) { dialog1, _ ->
                deleteAllDocuments()
                dialog1.dismiss()
            }
            .setNegativeButton(getColor(requireActivity(), R.color.secondary_grey_text_color), resources.getString(R.string.cancel)
            ) { dialog1, _ -> dialog1.dismiss() }
        dialog.create().show()
    }

    /**
     * Passes the view model to showDownloadAllConfirmationAction in the fallbackCatalog() context,
     * after cancelling any earlier request for this dialog.
     */
    private fun showDownloadAllConfirmationDialog() {
        val viewModel = contentLibraryViewModel ?: run {
            LOGGER.error(VIEW_MODEL_IS_NULL_TEXT)
            return
        }
        showDownloadAllDialogJob?.cancel()
        showDownloadAllDialogJob = lifecycleScope.launch {
            withContext(dispatcherProvider.fallbackCatalog()) {
                showDownloadAllConfirmationAction(viewModel)
            }
        }
    }

    /**
     * An empty list gives a dialog with only an OK button. Otherwise, three items for example
     * produce a message formatted with 3 and their summed size, and the Download button calls
     * downloadAddRequest.
     */
    fun showDownloadMessage(listItems: List<ContentItem>) {
        val alertDialogBuilder = AlertDialogContentBuilder.createAlertDialogContentBuilder(requireActivity())
        alertDialogBuilder.setIcon(R.drawable.ic_cm_download_method)
            .setTitle(R.string.content_library_download_all)

        if (listItems.isEmpty()) {
            alertDialogBuilder.setMessage(getString(R.string.cm_no_files_available))
                .setPositiveButton(getColor(requireContext(), R.color.primary_blue_gradient_8), resources.getString(R.string.messagebox_ok)
                ) { dialog, _ -> dialog.dismiss() }
        } else {
            alertDialogBuilder.setMessage(getString(R.string.cm_download_all_files_confirmation,
                listItems.size,
                getTotalFilesSize(requireContext(), listItems)))
                .setPositiveButton(getColor(requireContext(), R.color.primary_blue_gradient_8), resources.getString(R.string.content_management_download)
                ) { dialog, _ ->
                    downloadAddRequest()
                    dialog.dismiss()
                }
                .setNegativeButton(getColor(requireContext(), R.color.secondary_grey_text_color), resources.getString(R.string.cancel)
                ) { dialog, _ -> dialog.dismiss() }
        }

        alertDialogBuilder.create().show()
    }

    /**
     * Starts three collectors on the view lifecycle scope. Each is restarted when the view reaches
     * RESUMED and cancelled when it leaves that state. The requireViewById lookups run before the
     * view-model check, so a missing ID throws even when the view model is null.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun subscribeForUpdates(view: View) {
        val downloadedCountView = view.requireViewById<TextView>(R.id.downloaded_count)
        val queuedCountView = view.requireViewById<TextView>(R.id.queued_count)
        val filteredCountView = view.requireViewById<TextView>(R.id.filtered_count)

        val viewModel = contentLibraryViewModel ?: run {
            LOGGER.error(VIEW_MODEL_IS_NULL_TEXT)
            return
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                subscribeUpdatesAction(viewModel)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                TotalDownloadCountsCollector(viewModel,
                    downloadedCountView,
                    this@ContentLibraryFragment,
                    queuedCountView,
                    filteredCountView).collect()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                ItemDownloadProgressCollector(viewModel, this@ContentLibraryFragment).collect()
            }
        }
    }

    /**
     * At the root it returns false so the host can handle the back key; inside a folder it pops to
     * the parent folder's instance.
     */
    override fun handleBackKey(): Boolean {
        if (currentFolderId == 0L) {
            return false
        }
        parentFragmentManager.popBackStack()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the lateinit fields before onViewCreated and onResume use them.
        InjectorAccess.getInjector().injectMembers(this)
    }

    /**
     * Reads the folder ID before anything else, because onResume and the refresh listener both
     * depend on it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Preconditions.actIfNotNull(arguments) { args ->
            currentFolderId = args.getLong(CURRENT_FOLDER_ID, 0L)
        }

        // Wraps the application context in the content-management theme, so views inflated here
        // take that theme's attributes.
        val context = ContextThemeWrapper(inflater.context.applicationContext, R.style.MobiControl_ContentManagement)
        val contentThemedInflater = inflater.cloneInContext(context)
        // Inflated without a parent because the returned view becomes the fragment's root and the
        // container attaches it.
        @SuppressLint("InflateParams") val view = contentThemedInflater.inflate(R.layout.fragment_content_management, null)
        contentLibraryPopulatedView = view.findViewById(R.id.populated)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)

        swipeRefreshLayout?.setColorSchemeColors(
            getColor(view.context,
                R.color.colorPrimary
            ))

        recyclerView = view.findViewById(android.R.id.list)

        return view
    }

    /**
     * Cancelling here stops a delete, download or dialog job from continuing after the fragment
     * leaves the foreground. The fields are cleared as well.
     */
    override fun onPause() {
        deleteJob?.cancel()
        deleteJob = null

        showDownloadAllDialogJob?.cancel()
        showDownloadAllDialogJob = null

        downloadAddRequestJob?.cancel()
        downloadAddRequestJob = null

        super.onPause()
    }

    /**
     * The title bar is rebuilt on every resume because onStop resets its buttons. If the folder
     * item is not found, the previous title stays.
     */
    override fun onResume() {
        super.onResume()

        val titleBarManager = UiHelper.getTitleBarManager(activity)
        titleBarManager.setSearchButton(searchListener, R.string.cm_search_hint)

        if (currentFolderId == 0L) {
            titleBarManager.setTitle(getString(R.string.content_management_title))
        } else {
            contentLibraryViewModel?.getItemById(currentFolderId)?.let { currentFolder ->
                titleBarManager.setTitle(currentFolder.title)
            }
        }

        titleBarManager.setSettingsButton(R.drawable.ic_filter, settingsListener)

        // A null view model counts as zero files, so the download-all/delete-all menu is not
        // installed.
        val contentItemsCount = contentLibraryViewModel?.totalFileCount ?: run {
            LOGGER.error(VIEW_MODEL_IS_NULL_TEXT)
            0
        }

        if (contentItemsCount > 0) {
            titleBarManager.setMoreButtonMenu(R.menu.content_library_options) { item: MenuItem ->
                if (item.itemId == R.id.download_all) {
                    showDownloadAllConfirmationDialog()
                } else if (item.itemId == R.id.delete_all) {
                    showDeleteConfirmationDialog()
                }
                true
            }
        }

        contentLibraryViewModel?.notifyContentLibraryItemsChanged(currentFolderId)
    }

    /**
     * Removes the title-bar buttons that onResume installed, so they do not remain for the next
     * screen.
     */
    override fun onStop() {
        super.onStop()
        UiHelper.getTitleBarManager(activity).resetButtons()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Because the view model is scoped to the activity, every folder instance on the back
        // stack shares the same one.
        contentLibraryViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(ContentLibraryViewModel::class.java)
        recyclerView?.layoutManager = LinearLayoutManager(context)

        val adapter: RecyclerView.Adapter<*> = ContentLibraryAdapter()
        // Stable IDs come from getItemId, which returns each item's id, so those ids must be
        // unique within the list.
        adapter.setHasStableIds(true)
        recyclerView?.adapter = adapter

        // A pull-to-refresh first calls sendDeviceInfo and then reloads the current folder.
        swipeRefreshLayout?.setOnRefreshListener {
            contentLibraryViewModel?.sendDeviceInfo()
            contentLibraryViewModel?.notifyContentLibraryItemsChanged(currentFolderId)
        }

        subscribeForUpdates(view)
    }

    /**
     * Reads the fragment's contentLibraryItems and view model directly instead of keeping its own
     * copy of the data.
     */
    private inner class ContentLibraryAdapter : RecyclerView.Adapter<ContentLibraryItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentLibraryItemViewHolder {
            val view = layoutInflater.inflate(R.layout.content_library_list_item, parent, false)
            return ContentLibraryItemViewHolder(view, recyclerView?.context, contentLibraryViewModel)
        }

        override fun onBindViewHolder(viewHolder: ContentLibraryItemViewHolder, position: Int) {
            val item = contentLibraryItems[position]
            viewHolder.bind(item)
            // Listeners are reassigned on every bind because view holders are recycled and must
            // capture the item now shown.
            viewHolder.button?.setOnClickListener { onButtonClick(item) }
            viewHolder.cancelButton?.setOnClickListener {
                contentLibraryViewModel?.cancelDownload(item)
                notifyItemChangedByFileId(item.fileId)
            }
            viewHolder.itemView.setOnClickListener { onRowClick(item) }
        }

        override fun getItemCount(): Int {
            return contentLibraryItems.size
        }

        /**
         * Returning the item id keeps row identity stable across notifyItemChanged calls, since
         * setHasStableIds is true.
         */
        override fun getItemId(position: Int): Long {
            return contentLibraryItems[position].id
        }

        override fun getItemViewType(position: Int): Int {
            return if (contentLibraryItems[position].isFolder) FOLDER_ITEM else FILE_ITEM
        }
    }
}
