/*
 * Shows the device's profile summaries in a list that opens a details screen on tap and refreshes
 * on swipe. onCreateView injects members and binds the views, onViewCreated builds the adapter and
 * listeners, and onActivityCreated obtains ProfileListViewModel and starts collecting its summary
 * flow. Each emitted result either fills the list through updateView or shows an error message
 * through showRetrievalError, and both clear the swipe spinner. onStart and onResume ask the view
 * model to fetch data, onResume also subscribes to profile updates and onPause unsubscribes, so
 * these calls need the view model assigned in onActivityCreated first.
 */
package net.quaritor.mobicontrol.ui.profiles

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.inject.Inject
import app.catalog.provider.CatalogSource
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.R
import net.quaritor.mobicontrol.preconditions.Preconditions
import net.quaritor.mobicontrol.services.profile.data.DeviceProfileSummary
import net.quaritor.mobicontrol.ui.UiHelper
import org.slf4j.LoggerFactory

class ProfileListFragment : Fragment() {
    private lateinit var listAdapter: ProfileListAdapter
    private lateinit var profileListViewModel: ProfileListViewModel
    private lateinit var listView: ListView
    private lateinit var errorRetrievingProfilesView: View
    private lateinit var failedToRetrieveListTv: TextView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Filled by injectMembers in onCreateView; its unavailableCatalog() result is the context the
     * summary flow runs upstream on.
     */
    @Inject
    private lateinit var dispatcherProvider: CatalogSource

    /**
     * Returns requireContext(); if that throws IllegalStateException because the fragment has no
     * context, the exception goes to Preconditions.fail and null is returned should that call
     * return.
     */
    private val fragmentContext: Context?
        get() {
            var mActivity: Context? = null
            try {
                mActivity = requireContext()
            } catch (e: IllegalStateException) {
                Preconditions.fail(e)
            }
            return mActivity
        }

    /**
     * An empty list shows the message container with the no-profiles text and leaves the adapter
     * unchanged; a non-empty list replaces the adapter's summaries and hides the message.
     */
    private fun updateView(deviceProfileList: List<DeviceProfileSummary>) {
        swipeRefreshLayout.isRefreshing = false
        if (deviceProfileList.isEmpty()) {
            errorRetrievingProfilesView.visibility = View.VISIBLE
            failedToRetrieveListTv.visibility = View.VISIBLE
            failedToRetrieveListTv.setText(R.string.no_profile_configured)
            listView.visibility = View.GONE
        } else {
            listAdapter.updateSummaries(deviceProfileList)
            errorRetrievingProfilesView.visibility = View.GONE
            listView.visibility = View.VISIBLE
            failedToRetrieveListTv.visibility = View.GONE
        }
    }

    /**
     * Hides the list, shows the retrieval failure text and logs the cause.
     */
    private fun showRetrievalError(e: Throwable) {
        swipeRefreshLayout.isRefreshing = false
        errorRetrievingProfilesView.visibility = View.VISIBLE
        listView.visibility = View.GONE
        failedToRetrieveListTv.visibility = View.VISIBLE
        failedToRetrieveListTv.setText(R.string.unable_to_retrieve_profiles)
        LOGGER.error("Failed to retrieve profile list", e)
    }

    @SuppressLint("KotlinNonNullAssertionOperator")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val injector = InjectorAccess.getInjector()

        val factory = injector.getInstance(ProfileListViewModel.Factory::class.java)
        // The view model is scoped to this fragment, so it is kept across configuration changes;
        // the factory comes from the injector.
        profileListViewModel = ViewModelProvider(this, factory!!)[ProfileListViewModel::class.java]

        UiHelper.getTitleBarManager(activity).resetButtons()

        // A failed result shows the error text and collection continues, so later emissions still
        // reach the view while this scope lives.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            profileListViewModel.subscribeForDeviceProfileSummaryChanged()
                    .flowOn(dispatcherProvider.unavailableCatalog())
                    // Unwraps each result; a failure is shown without ending the collection
                    .onEach { result ->
                        val data = try {
                            // getOrThrow rethrows a failed Result's exception so one catch handles
                            // both cases; return@onEach skips only this emission.
                            result.getOrThrow()
                        } catch (e: Throwable) {
                            showRetrievalError(e)
                            return@onEach
                        }
                        // An exception thrown here or by the upstream flow reaches the catch
                        // operator below, which shows the error but ends the collection for good.
                        updateView(data)
                    }
                    .catch { e ->
                        showRetrievalError(e)
                    }
                    .collect()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        val injector = InjectorAccess.getInjector()
        injector.injectMembers(this)

        // Inflated without attaching, since the fragment manager adds the returned view itself.
        val view = inflater.inflate(R.layout.fragment_profiles_list, viewGroup, false)

        listView = view.requireViewById(android.R.id.list)
        listView.cacheColorHint = Color.TRANSPARENT
        errorRetrievingProfilesView = view.requireViewById(R.id.error_retrieving_profiles_display)
        failedToRetrieveListTv = view.requireViewById(R.id.failed_to_retrieve_list_text_view)
        // INVISIBLE keeps the container's layout space while hidden, until the first result
        // decides between message and list.
        errorRetrievingProfilesView.visibility = View.INVISIBLE

        swipeRefreshLayout = view.requireViewById(R.id.swipeRefreshLayout)
        // The spinner takes the primary colour only when a context is present.
        Preconditions.actIfNotNull(context) {
            context -> swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimary))
        }

        return view
    }

    override fun onPause() {
        // Stops the profile update subscription before the base pause; onResume subscribes again.
        profileListViewModel.unsubscribeOnProfileUpdates()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        UiHelper.getTitleBarManager(activity).setTitle(R.string.profiles_title)

        // Resubscribes after onPause unsubscribed, then requests fresh data.
        profileListViewModel.subscribeOnProfileUpdates()
        profileListViewModel.fetchData()
    }

    override fun onStart() {
        super.onStart()
        // On a start, onResume follows and fetches again after subscribing.
        profileListViewModel.fetchData()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // fragmentContext can be null when the fragment has no context.
        listAdapter = ProfileListAdapter(fragmentContext, emptyList())
        listView.adapter = listAdapter

        listView.setOnItemClickListener{
            _, _, position, _ -> run {
                // position indexes the adapter's current summaries.
                val item: DeviceProfileSummary = listAdapter.getItem(position) as DeviceProfileSummary
                Preconditions.actIfNotNull(activity) {
                    activity -> Preconditions.actIfNotNull(activity.supportFragmentManager) {
                        supportFragmentManager ->
                    val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                    // Puts the details fragment for the tapped summary into the content container,
                    // tagged with its class's canonical name; addToBackStack lets back navigation
                    // return to this list.
                    transaction.replace(
                        R.id.contentFragment,
                        ProfileDetailsFragment.newInstance(item),
                        ProfileDetailsFragment::class.java.canonicalName
                    )
                    transaction.addToBackStack(null)
                    transaction.commit()
                }
                }
            }
        }

        swipeRefreshLayout.setOnRefreshListener {
            // Cleared again in updateView or in showRetrievalError.
            swipeRefreshLayout.isRefreshing = true
            profileListViewModel.fetchData()
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(ProfileListFragment::class.java)
    }
}
