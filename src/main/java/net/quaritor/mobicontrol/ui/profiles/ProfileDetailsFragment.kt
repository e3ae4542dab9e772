/*
 * Shows one device profile's details as a RecyclerView list of header, delimiter and item rows,
 * with an install or remove button on the profile-name row. newInstance stores the summary in the
 * fragment arguments. onResume renders that copy at once and starts a coroutine that collects the
 * view model's summary flow for the same profile id, re-rendering on each emission. updateView
 * rebuilds the shared profileEntries list and tells the adapter; the adapter maps each entry to a
 * view type, layout and binding. Members are injected in onCreate, the view model is created in
 * onActivityCreated and the RecyclerView is set in onViewCreated, so all of them exist by
 * onResume.
 */
package net.quaritor.mobicontrol.ui.profiles

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.broadcast.ReceiverRegistrar
import app.catalog.provider.CatalogSource
import com.google.inject.Inject
import communication.ConnectionController
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper
import net.quaritor.mobicontrol.core.ui.R
import net.quaritor.mobicontrol.preconditions.Preconditions
import net.quaritor.mobicontrol.preconditions.Preconditions.actIfNotNull
import net.quaritor.mobicontrol.preconditions.Preconditions.fail
import net.quaritor.mobicontrol.services.profile.data.DeviceProfileSummary
import net.quaritor.mobicontrol.services.profile.data.ProfileStatus
import net.quaritor.mobicontrol.ui.MainActivity
import net.quaritor.mobicontrol.ui.UiHelper
import net.quaritor.mobicontrol.ui.profiles.ProfileEntry.newProfileEntryHolderBuilder
import app.netinfo.ConnectivityState
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import androidx.lifecycle.lifecycleScope
import garnerel.ProfileConfigStore
import garnerel.ProfileDownloadUtils
import strings.StringRetriever
import app.util2.FileSizeFormatter

internal class ProfileDetailsFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewModel: ProfileDetailsViewModel
    /**
     * Set on every updateView and read when a row is bound. No row is bound before the first
     * updateView, because profileEntries starts empty.
     */
    private lateinit var profileSummary: DeviceProfileSummary

    @Inject
    private lateinit var broadcastReceiverRegistrar: ReceiverRegistrar

    @Inject
    private lateinit var configurationMapper: ProfileConfigStore

    @Inject
    private lateinit var stringRetriever: StringRetriever

    /**
     * Its unavailableCatalog() result is passed to flowOn, so it sets the context for the summary
     * flow's upstream work in onResume.
     */
    @Inject
    lateinit var dispatcherProvider: CatalogSource

    @Inject
    private lateinit var backgroundProgressNotifier: ProfilePackageBackgroundProgressNotifier

    @Inject
    private lateinit var downloadListener: ProfilePackageDownloadListener

    @Inject
    private lateinit var networkInfo: ConnectivityState

    @Inject
    private lateinit var communicationManager: ConnectionController

    /**
     * Registered for connectivity broadcasts in onResume and unregistered in onPause. Each
     * broadcast asks the view model to refresh its local data.
     */
    private val networkChangeListener: BroadcastReceiver = object : BroadcastReceiverWrapper() {
        override fun onProcess(context: Context, intent: Intent) {
            viewModel.requestLocalDataUpdate()
        }
    }

    /**
     * The adapter reads this list live, so adapter positions index straight into it; updateView
     * clears and refills it before notifying.
     */
    private val profileEntries: MutableList<ProfileEntry> = mutableListOf()

    /**
     * Kept so that a repeated onResume can cancel the previous collector before it launches a new
     * one; otherwise two collectors would both call updateView.
     */
    private var profileSummaryJob: Job? = null

    /**
     * Only entries built withButton(true) get a button, and updateView sets that only on the
     * profile-name row. A row that needs a button but whose layout has none fails the
     * precondition.
     */
    private fun bindViewHolder(viewHolder: ProfileDetailsRowViewHolder, position: Int) {
        val profileEntry = profileEntries[position]
        viewHolder.bind(profileEntry)

        if (profileEntry.hasButton) {
            viewHolder.button?.apply {
                configureButton(this, profileSummary)
            } ?: run {
                fail("viewHolder.button is null")
            }
        }
    }

    /**
     * Mandatory profiles hide the button. NOT_INSTALLED and INSTALL_PENDING show Install, and
     * every other status shows Remove. The button is enabled only when the connection is up, a
     * network is available and shouldEnableButtons agrees. For example, INSTALL_PENDING shows
     * Install but disabled, because shouldEnableButtons rejects that status.
     */
    private fun configureButton(button: TextView, profileSummary: DeviceProfileSummary) {
        if (profileSummary.isMandatory) {
            button.visibility = View.GONE
            return
        }

        with(button) {
            if (ProfileStatus.NOT_INSTALLED == profileSummary.status ||
                ProfileStatus.INSTALL_PENDING == profileSummary.status) {
                setOnClickListener { onInstallClick(profileSummary, this) }
                setBackgroundResource(R.drawable.rounded_corner_blue_btn)
                setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                setText(R.string.profile_install)
            } else {
                setOnClickListener { onRemoveClick(this) }
                setBackgroundResource(R.drawable.rounded_corner_solid_red_btn)
                setTextColor(ContextCompat.getColor(context, R.color.white))
                setText(R.string.profile_remove)
            }

            visibility = View.VISIBLE
            // Recomputed on each bind, so the row re-rendered after updateView reflects the latest
            // connection and status.
            isEnabled = !communicationManager.isDisconnected && isNetworkAvailable() && shouldEnableButtons(profileSummary)
            if (!isEnabled) {
                disable(this)
            }
        }
    }

    /**
     * The adapter holds no data of its own; item count, view type and binding all come from
     * profileEntries at call time.
     */
    private fun createAdapter(): RecyclerView.Adapter<ProfileDetailsRowViewHolder> = object : RecyclerView.Adapter<ProfileDetailsRowViewHolder>() {
        override fun getItemCount(): Int = profileEntries.size

        override fun getItemViewType(position: Int): Int = getItemType(position)

        override fun onBindViewHolder(viewHolder: ProfileDetailsRowViewHolder, position: Int) {
            this@ProfileDetailsFragment.bindViewHolder(viewHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileDetailsRowViewHolder = getProfileDetailsRowViewHolder(parent, viewType)
    }

    /**
     * Gives null when the key is absent; a non-null value of another type makes the cast throw a
     * ClassCastException.
     */
    private fun getDeviceProfileSummary(bundle: Bundle): DeviceProfileSummary? =
        bundle.getSerializable(PROFILE_KEY) as DeviceProfileSummary?

    private fun getItemType(position: Int): Int {
        // Checked in this order: an empty entry is a delimiter, an entry with only a title is a
        // header, and anything else is a regular row.
        val profileEntry = profileEntries[position]
        return when {
            profileEntry.isEmpty -> DELIMITER
            profileEntry.hasTitleOnly() -> HEADER
            else -> REGULAR_ITEM
        }
    }

    /**
     * Maps the view type from getItemType to a layout, and unknown types fall back to the regular
     * item layout. attachToRoot is false because the RecyclerView attaches the row itself.
     */
    private fun getProfileDetailsRowViewHolder(viewGroup: ViewGroup, viewType: Int): ProfileDetailsRowViewHolder {
        val layoutId = when (viewType) {
            HEADER -> R.layout.fragment_profile_details_header
            DELIMITER -> R.layout.list_delimiter_item
            else -> R.layout.fragment_profile_details_list_item
        }
        val view = LayoutInflater.from(recyclerView.context).inflate(layoutId, viewGroup, false)
        return ProfileDetailsRowViewHolder(view)
    }

    private fun isNetworkAvailable() = networkInfo.isNetworkAvailable

    /**
     * The button is disabled first, so further taps cannot reach installProfile again before the
     * row is rebound. When a download is needed, download progress for this profile name is
     * tracked. The notifier gets a PendingIntent to open MainActivity and is registered locally
     * with the listener's intent filter.
     */
    private fun onInstallClick(profileSummary: DeviceProfileSummary, button: TextView) {
        disable(button)
        viewModel.installProfile()

        // Listen for download progress only when the profile requires a download
        if (ProfileDownloadUtils.isDownloadRequired(profileSummary)) {
            downloadListener.startListening(profileSummary.name)
            backgroundProgressNotifier.setPendingIntent(getPendingIntent(button.context))
            LocalBroadcastManager.getInstance(button.context)
                .registerReceiver(backgroundProgressNotifier, ProfilePackageDownloadListener.getIntentFilter())
        }
    }

    private fun onRemoveClick(button: TextView) {
        disable(button)
        viewModel.removeProfile()
    }

    @SuppressLint("NotifyDataSetChanged")
    internal fun updateView(profileSummary: DeviceProfileSummary) {
        this.profileSummary = profileSummary
        profileEntries.clear()

        profileEntries.add(newProfileEntryHolderBuilder()
            .withTitle(getString(R.string.profile_details_profile))
            .build())

        profileEntries.add(newProfileEntryHolderBuilder()
            .withTitle(getString(R.string.profile_details_profile_name))
            .withDescription(profileSummary.name)
            .withIcon(R.drawable.ic_profile_details_profile)
            .withButton(true)
            .build())

        // A null or empty description falls back to the item_unknown string.
        profileEntries.add(newProfileEntryHolderBuilder()
            .withTitle(getString(R.string.description))
            .withDescription(profileSummary.description?.takeIf { it.isNotEmpty() } ?: getString(R.string.item_unknown))
            .withIcon(R.drawable.ic_profile_details_description)
            .build())

        // Scope wrapping assures that getContext() won't return null
        actIfNotNull(context) { context ->
            profileEntries.add(newProfileEntryHolderBuilder()
                .withTitle(getString(R.string.profile_details_status))
                .withDescription(getString(ProfileUtils.getTextForStatus(profileSummary.status)))
                .withDescriptionColor(ContextCompat.getColor(context, ProfileUtils.getColorForStatus(profileSummary.status)))
                .withIcon(R.drawable.ic_profile_details_status)
                .build())
        }

        profileEntries.add(newProfileEntryHolderBuilder()
            .withTitle(getString(R.string.profile_details_version))
            .withDescription(profileSummary.versionNumber.toString())
            .withIcon(R.drawable.ic_profile_details_file_version)
            .build())

        // The section, made of a delimiter, a header and one row per configuration, appears only
        // when the list is non-null and non-empty.
        if (profileSummary.configurations?.deviceConfiguration.isNullOrEmpty().not()) {
            profileEntries.add(newProfileEntryHolderBuilder()
                .build())

            profileEntries.add(newProfileEntryHolderBuilder()
                .withTitle(getString(R.string.profile_details_configurations))
                .build())

            for (deviceConfiguration in profileSummary.configurations.deviceConfiguration) {
                // Scope wrapping assures that getContext() won't return null
                actIfNotNull(context) { context ->
                    profileEntries.add(newProfileEntryHolderBuilder()
                            .withTitle(configurationMapper.titleForType(deviceConfiguration.deviceConfigurationType))
                            .withDescription(configurationMapper.descriptionForStatus(deviceConfiguration.status))  // translate status into description
                            .withDescriptionColor(ContextCompat.getColor(context,
                                    configurationMapper.colorForStatus(deviceConfiguration.status)))  // translate status into color
                        .build())
                }
            }
        }

        // Package section follows the same rule as configurations. Each row also carries the
        // version and a localized size string.
        if (profileSummary.packages?.devicePackage.isNullOrEmpty().not()) {
            profileEntries.add(newProfileEntryHolderBuilder()
                .build())

            profileEntries.add(newProfileEntryHolderBuilder()
                .withTitle(getString(R.string.profile_details_packages))
                .build())

            for (devicePackage in profileSummary.packages.devicePackage) {
                // Scope wrapping assures that getContext() won't return null
                actIfNotNull(context) { context ->
                    profileEntries.add(newProfileEntryHolderBuilder()
                            .withTitle(devicePackage.name)
                            .withDescription(configurationMapper.descriptionForPackageStatus(devicePackage.status))  // translate status into description
                            .withDescriptionColor(ContextCompat.getColor(context,
                                    configurationMapper.colorForPackageStatus(devicePackage.status)))  // translate status into color
                        .withVersion(devicePackage.version)
                        .withSize(FileSizeFormatter.formatLocalized(stringRetriever, devicePackage.size))
                        .build())
                }
            }
        }

        // Skips the refresh if no adapter is attached yet.
        actIfNotNull(recyclerView.adapter) { it.notifyDataSetChanged() }
    }

    /**
     * The view model comes from the injector's factory and is scoped to this fragment through
     * ViewModelProvider. It must exist before onResume and the network listener use it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val factory = InjectorAccess.getInjector()
            .getInstance(ProfileDetailsViewModel.Factory::class.java)!!
        viewModel = ViewModelProvider(this, factory)[ProfileDetailsViewModel::class.java]

        val titleBarManager = UiHelper.getTitleBarManager(activity)
        titleBarManager.setTitle(getString(R.string.profile_details))
        titleBarManager.setActionBarToDetailsScreenView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills every @Inject field. All later callbacks depend on this having run first.
        InjectorAccess.getInjector().injectMembers(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile_details, null)

    /**
     * Undoes the registration made in onResume, so the listener is active only while the fragment
     * is resumed.
     */
    override fun onPause() {
        // Scope wrapping assures that getContext() won't return null
        actIfNotNull(context) { context ->
            context.unregisterReceiver(networkChangeListener)
        }

        super.onPause()
    }

    /**
     * Without a summary in the arguments the precondition fails and nothing is subscribed. The
     * network listener is registered as not exported. A remote update is requested only when a
     * network is available.
     */
    override fun onResume() {
        super.onResume()
        actIfNotNull(arguments) { args ->
            val profileSummary = getDeviceProfileSummary(args)
            if (profileSummary != null) {
                val profileSummaryFlow = viewModel.subscribeToProfileSummaryChanges(profileSummary.profileId)
                profileSummaryJob?.cancel()
                // launchWhenStarted suspends collection while the lifecycle is below STARTED. Null
                // emissions are dropped, and each remaining summary must carry the same profile id
                // before it is rendered. An exception is logged and ends the collection.
                profileSummaryJob = lifecycleScope.launchWhenStarted {
                    profileSummaryFlow
                        .flowOn(dispatcherProvider.unavailableCatalog())
                        .filterNotNull()
                        .onEach {
                            if (it.profileId != profileSummary.profileId) {
                                fail("Profile ID in Fragment and ViewModel mismatch!")
                            }

                            updateView(it)
                        }
                        .catch { exception -> LOGGER.error("Failed to update ui with updateView", exception) }
                        .collect()
                }  // launch coroutine

                // Renders the argument copy straight away, so the list is filled before the flow
                // emits anything.
                updateView(profileSummary)
            } else {
                fail("DeviceProfileSummary not found in fragment arguments")
            }
        }

        // Register network change listener
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // Scope wrapping assures that getContext() won't return null
        actIfNotNull(context) { context ->
            broadcastReceiverRegistrar.registerReceiver(context, networkChangeListener, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }

        if (isNetworkAvailable()) {
            viewModel.requestUpdate()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireViewById throws if the layout has no view with the list id.
        recyclerView = view.requireViewById(R.id.list)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = createAdapter()
    }

    companion object {
        @JvmField
        internal val LOGGER: Logger = LoggerFactory.getLogger(ProfileDetailsFragment::class.java)
        /**
         * Shared by newInstance, which writes the summary, and getDeviceProfileSummary, which
         * reads it.
         */
        private const val PROFILE_KEY = "profile"
        /**
         * HEADER, REGULAR_ITEM and DELIMITER are the view type ids returned by getItemType and
         * matched in getProfileDetailsRowViewHolder.
         */
        private const val HEADER = 0
        private const val REGULAR_ITEM = 1
        private const val DELIMITER = 2

        /**
         * Gives the gray disabled style. It is used both right after a click and when a bind finds
         * the button should be disabled.
         */
        private fun disable(button: TextView) {
            button.apply {
                isEnabled = false
                setBackgroundResource(R.drawable.rounded_corner_solid_gray_btn)
                setTextColor(ContextCompat.getColor(context, R.color.white))
            }
        }

        /**
         * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras.
         * NEW_TASK allows starting from a non-activity context, and CLEAR_TOP brings an existing
         * MainActivity forward and clears the activities above it.
         */
        private fun getPendingIntent(context: Context): PendingIntent {
            Preconditions.checkNotNull(context)
            val openMainActivityIntent = Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

            return PendingIntent.getActivity(context,
                0,
                openMainActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        /**
         * The summary must be Serializable to go into the argument Bundle; onResume reads it back.
         */
        @JvmStatic
        fun newInstance(deviceProfileSummary: DeviceProfileSummary): Fragment =
            ProfileDetailsFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable(PROFILE_KEY, deviceProfileSummary)
                        }
                    }

        /**
         * Buttons stay disabled while an install or removal is pending and after a failed removal;
         * for example, INSTALLED gives true and REMOVAL_FAILED gives false.
         */
        private fun shouldEnableButtons(profileSummary: DeviceProfileSummary): Boolean {
            val status = profileSummary.status
            return status != ProfileStatus.INSTALL_PENDING &&
                    status != ProfileStatus.REMOVAL_PENDING &&
                    status != ProfileStatus.REMOVAL_FAILED
        }
    }
}
