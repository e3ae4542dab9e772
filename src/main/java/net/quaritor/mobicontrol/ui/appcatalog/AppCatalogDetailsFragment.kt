/*
 * Shows the details screen for one app catalog entry, found by the "id" string that newInstance
 * puts into the arguments. onCreate injects members and gets the activity-scoped view model. It
 * then starts three coroutines that run while the fragment is resumed: one loads the description,
 * and the others rebind the row on catalog changes or on download progress for this id.
 * onViewCreated wires the row, the horizontal screenshot list and, for system apps, the configure
 * button; if the entry cannot be found, it removes the fragment. The appEntryId field drives every
 * lookup, and the lateinit views are assigned only when the entry is found.
 */
package net.quaritor.mobicontrol.ui.appcatalog

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.VisibleForTesting
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.catalog.AppCatalogEntry
import app.catalog.provider.CatalogSource
import com.google.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.R
import net.quaritor.mobicontrol.preconditions.Preconditions
import net.quaritor.mobicontrol.ui.TitleBarManager
import net.quaritor.mobicontrol.ui.UiHelper
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class AppCatalogDetailsFragment : Fragment() {

    /**
     * Assigned in onViewCreated only when the entry is found; updateDescription writes
     * HTML-rendered text into it.
     */
    private lateinit var descriptionTextView: TextView

    /**
     * Holds the coroutine started by a configure click, so onPause can cancel a pending intent
     * lookup; it is null when nothing is pending.
     */
    private var configurationButtonClickedJob: Job? = null

    /**
     * Supplies coroutine contexts: background() for the description and download progress, io()
     * for the intent lookup and screenshot work.
     */
    @Inject
    internal lateinit var dispatcherProvider: CatalogSource

    /**
     * Obtained through ViewModelProvider(requireActivity()), so it is scoped to the activity
     * rather than to this fragment; tests may replace it through the visible setter.
     */
    internal lateinit var appCatalogViewModel: AppCatalogViewModel
        @VisibleForTesting set

    @VisibleForTesting
    internal lateinit var recyclerView: RecyclerView

    /**
     * Backing list for the screenshot adapter, which reads it by position; it is cleared on each
     * resume of the view and appended to as bitmaps arrive.
     */
    @VisibleForTesting
    internal val screenShots = mutableListOf<Bitmap>()

    /**
     * Stays null until onViewCreated finds the entry, so the bind calls in onResume and
     * bindUiHolder do nothing before then.
     */
    private var uiHolder: AppCatalogViewHolder? = null

    private lateinit var configureButton: TextView

    /**
     * Read from the "id" argument in onViewCreated; every entry lookup and the download-progress
     * filter compare against it.
     */
    internal var appEntryId: String? = null

    @Inject
    lateinit var viewModelFactory: AppCatalogViewModel.Factory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before the next line, because viewModelFactory and
        // dispatcherProvider are lateinit.
        InjectorAccess.getInjector().injectMembers(this)
        appCatalogViewModel = ViewModelProvider(requireActivity(), viewModelFactory)[AppCatalogViewModel::class.java]
        // The collectors are launched once, on the fragment's lifecycleScope; repeatOnLifecycle
        // restarts their blocks on each resume and cancels them on pause.
        subscribeForUiUpdate()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_application_catalog_details, null)

    override fun onPause() {
        // Pairs with subscribeOnAppCatalogUpdates in onResume; cancelling the configure job stops
        // a pending intent lookup, so startActivity is not reached after leaving the screen.
        appCatalogViewModel.unsubscribeOnAppCatalogUpdates()
        configurationButtonClickedJob?.let {
            it.cancel()
            configurationButtonClickedJob = null
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        appCatalogViewModel.subscribeOnAppCatalogUpdates()
        // Rebinds the row on every return to the screen, and for system apps restores the default
        // configure label.
        appEntryId?.let {
            val appCatalogEntry = appCatalogViewModel.getAppCatalogEntry(it)
            appCatalogEntry?.let {
                if (appCatalogEntry.isSystemApp) {
                    setDefaultConfigureButtonText()
                }
                uiHolder?.bind(appCatalogEntry)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an activity or arguments, nothing is looked up or wired, and the inflated layout
        // is left as it is.
        if (activity != null && arguments != null) {
            val titleBarManager: TitleBarManager = UiHelper.getTitleBarManager(activity)
            titleBarManager.setTitle(getString(R.string.app_details))
            titleBarManager.setActionBarToDetailsScreenView()
            appEntryId = arguments?.getString("id")
            val appCatalogEntry = appEntryId?.let {
                appCatalogViewModel.getAppCatalogEntry(it)
            }

            if (appCatalogEntry != null) {
                descriptionTextView = view.requireViewById(R.id.description)
                configureButton = view.requireViewById(R.id.configureButton)
                uiHolder = AppCatalogViewHolder(view.findViewById(R.id.rowEntry))
                uiHolder?.let {
                    // The download button uses the entry captured here, not one re-read at click
                    // time.
                    it.itemView.findViewById<View>(R.id.button)?.setOnClickListener { view ->
                        appCatalogViewModel.onDownloadBtnClick(view.context, appCatalogEntry)
                    }
                    it.itemView.background = null
                }

                recyclerView = view.requireViewById(R.id.recyclerView)
                // Horizontal, non-reversed layout for the screenshot strip.
                recyclerView.layoutManager = LinearLayoutManager(
                    recyclerView.context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
                recyclerView.adapter = createImageAdapter()

                // Only system apps get the configure row made visible and a click listener; for
                // other entries the row keeps its layout visibility.
                if (appCatalogEntry.isSystemApp) {
                    view.requireViewById<View>(R.id.rowConfigure).visibility = View.VISIBLE
                    configureButton.setOnClickListener { v: View ->
                        onConfigureBtnClick(v)
                    }
                }
                loadScreenshots(appCatalogEntry)
                // The loading placeholder stays until the resumed description coroutine in
                // subscribeForUiUpdate replaces it.
                updateDescription(getString(R.string.str_loading_description))
            } else {
                LOGGER.warn("'appEntry' is null")
                // An id that is missing or not in the catalog leads to this fragment being removed
                // through the activity's fragment manager.
                Preconditions.actIfNotNull(activity?.supportFragmentManager) { fr: FragmentManager ->
                    fr.beginTransaction().remove(this@AppCatalogDetailsFragment)
                        .commit()
                }
            }
        }
    }

    private fun subscribeForUiUpdate() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                try {
                    // Runs on the background context on each resume; a null id yields null, which
                    // leaves the current text unchanged.
                    val description = withContext(dispatcherProvider.background()) {
                        appEntryId?.let { appCatalogViewModel.getCatalogDescription(it) }
                    }
                    description?.let { updateDescription(it) }
                } catch (ex: CancellationException) {
                    throw ex
                } catch (ex: Throwable) {
                    Preconditions.fail(ex)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Any catalog change re-reads the entry by id and rebinds the row.
                appCatalogViewModel.appCatalogChangesFlow
                    .collect {
                        appEntryId?.let { bindUiHolder(it) }
                    }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Only progress events whose id equals appEntryId pass the filter. flowOn moves
                // the source and the filter to the background context, while onEach and collect
                // run in the collector's context. catch handles errors from the upstream
                // operators.
                appCatalogViewModel
                    .subscribeForItemDownloadProgressChanged()
                    .filter { it == appEntryId }
                    .flowOn(dispatcherProvider.background())
                    .onEach { appEntryId?.let { bindUiHolder(it) } }
                    .catch { Preconditions.fail(it) }
                    .collect()
            }
        }
    }

    @VisibleForTesting
    internal fun updateDescription(description: String) {
        var desc = description
        // Example: an empty string becomes the no-description resource string; any other text is
        // parsed as HTML in legacy mode.
        if (desc.isEmpty()) {
            desc = getString(R.string.str_no_description_available)
        }
        descriptionTextView.text = HtmlCompat.fromHtml(desc, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    private fun onConfigureBtnClick(view: View) {
        // The label goes from please-wait to launching once the coroutine starts; the button is
        // held in the pressed state meanwhile.
        configureButton.setText(R.string.app_catalog_configure_button_pleasewait)
        configureButton.isPressed = true
        // The entry is re-read by id at click time, so it reflects the current catalog state.
        val appCatalogEntry = appEntryId?.let { appCatalogViewModel.getAppCatalogEntry(it) }
        appCatalogEntry?.let {
            configurationButtonClickedJob = lifecycleScope.launch {
                try {
                    configureButton.setText(R.string.app_catalog_configure_button_launching)
                    // getAppIntent runs on the io context, and startActivity runs back in the
                    // lifecycle scope's context.
                    val appIntent = withContext(dispatcherProvider.io()) {
                        appCatalogViewModel.getAppIntent(appCatalogEntry)
                    }
                    view.context.startActivity(appIntent)
                } catch (ex: CancellationException) {
                    throw ex
                } catch (ex: Throwable) {
                    LOGGER.error("Configuration failed", ex)
                    // The message depends on isInstalled: an installed app gets the failed
                    // message, otherwise the not-installed message.
                    val stringResourceId =
                        if (appCatalogEntry.isInstalled) R.string.app_catalog_configure_app_failed
                        else R.string.app_catalog_configure_app_not_installed
                    Toast.makeText(
                        view.context,
                        stringResourceId,
                        Toast.LENGTH_LONG
                    ).show()
                } finally {
                    // Runs on success, on error and on cancellation, so the label never stays on
                    // launching.
                    setDefaultConfigureButtonText()
                }
            }
        } ?: kotlin.run {
            // Reached when no entry is found for the id, either because the id is null or because
            // the lookup returns null.
            LOGGER.error("App Entry ID is null")
        }
    }

    private fun setDefaultConfigureButtonText() {
        configureButton.setText(R.string.app_catalog_configure_button)
    }

    internal fun bindUiHolder(appEntryId: String) {
        // An unknown id leaves the row as it is.
        val appCatalogEntry = appCatalogViewModel.getAppCatalogEntry(appEntryId)
        appCatalogEntry?.let { appEntry ->
            uiHolder?.bind(appEntry)
        }
    }

    /**
     * The item count equals screenShots.size, and each position indexes that list directly.
     */
    private fun createImageAdapter() = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Inflated against the parent with attach set to false, so the RecyclerView adds the view
        // itself.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(recyclerView.context).inflate(R.layout.screenshot_view, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val image = holder.itemView.requireViewById<ImageView>(R.id.image)
            val screenShot = screenShots[position]
            image.setImageBitmap(screenShot)
        }

        override fun getItemCount(): Int = screenShots.count()
    }

    /**
     * Has the view model update the entry's screenshot URLs on the io context; loadScreenshots
     * awaits this before requesting the bitmaps.
     */
    internal suspend fun fetchAndUpdateScreenshotUrls(appEntry: AppCatalogEntry) {
        withContext(dispatcherProvider.io()) {
            appCatalogViewModel.updateScreenshotUrlsForAppId(appEntry)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun loadScreenshots(appEntry: AppCatalogEntry) {
        // Bound to the view lifecycle, so it stops when the view is destroyed; each resume clears
        // the list before refetching, so bitmaps from an earlier resume are not duplicated.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                screenShots.clear()
                recyclerView.adapter?.notifyDataSetChanged()
                fetchAndUpdateScreenshotUrls(appEntry)
                appCatalogViewModel.requestScreenshots(appEntry)
                    .flowOn(dispatcherProvider.io())
                    .collectLatest {
                        screenShots.add(it)
                        Preconditions.actIfNotNull(recyclerView.adapter) {
                            recyclerView.adapter?.notifyDataSetChanged()
                        }
                        if (appEntry.type.isPlayApp() && appEntry.hasScreenShots()) {
                            recyclerView.visibility = View.VISIBLE
                        }
                    }
            }
        }
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(AppCatalogDetailsFragment::class.java)

        /**
         * True when graphicsValue holds at least one item.
         */
        internal fun AppCatalogEntry.hasScreenShots(): Boolean = graphicsValue.items.isNotEmpty()

        /**
         * Stores the id under the "id" key that onViewCreated reads; a null id is stored as is,
         * and the fragment then removes itself.
         */
        private fun setArguments(appEntryId: String?, fragment: AppCatalogDetailsFragment) {
            val bundle = Bundle().apply {
                putString("id", appEntryId)
            }
            fragment.arguments = bundle
        }

        @JvmStatic
        fun newInstance(appEntryId: String?): AppCatalogDetailsFragment =
            AppCatalogDetailsFragment().apply { setArguments(appEntryId, this) }
    }
}
