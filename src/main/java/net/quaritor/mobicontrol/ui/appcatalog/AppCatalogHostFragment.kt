/*
 * Hosts the app catalog as swipeable tabs, one content fragment per app type: a Google Play tab,
 * an Enterprise tab and, when the view model reports an AFW agent, a Snap tab. The tab list is
 * built in onViewCreated and then read by both the pager adapter and the tab mediator. Each
 * emission of the view model's catalog-change flow relabels the tabs with app counts and reveals
 * the tab bar. The selected tab index survives recreation through the saved instance state.
 */
package net.quaritor.mobicontrol.ui.appcatalog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.catalog.AppType
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.common.base.CaseFormat
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.core.R
import net.quaritor.mobicontrol.preconditions.Preconditions
import net.quaritor.mobicontrol.ui.UiHelper
import java.util.Locale

class AppCatalogHostFragment : Fragment() {
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var pagerAdapter: FragmentStateAdapter
    /**
     * Ordered (tab title, fragment) pairs; the position in this list is the pager position. It is
     * set in onViewCreated, so updateTabs must not run before that.
     */
    private lateinit var fragments: MutableList<Pair<String, Fragment>>

    lateinit var appCatalogViewModel: AppCatalogViewModel

    private fun createPagerAdapter(): FragmentStateAdapter {
        return object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                // Hands back the instance already stored for this position rather than building a
                // new one, so the same fragment objects persist when updateTabs relabels the list.
                return fragments[position].second.apply { Preconditions.checkNotNull(this) }
            }

            override fun getItemCount() = fragments.size
        }
    }

    private fun getPlayTitle(): Int {
        return R.string.GooglePlay
    }

    private fun shouldAddSnapTab(): Boolean {
        return appCatalogViewModel.isAfwAgent
    }

    /**
     * Swaps each entry for a new pair with a counted title while keeping its fragment. Trace with
     * Snap: [Play, Ent, Snap] becomes [Play', Ent, Snap], then [Play', Snap, Ent'], then [Play',
     * Ent', Snap']. Without Snap, [Play, Ent] becomes [Play', Ent']. The tab order ends as it
     * began.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateTabs() {
        fragments.removeAt(0).second.let {
            fragments.add(0, "${resources.getString(getPlayTitle())} (${appCatalogViewModel.numMarketApps})" to it)
        }
        fragments.removeAt(1).second.let {
            fragments.add("${resources.getString(R.string.Enterprise).uppercase(Locale.getDefault())} (${appCatalogViewModel.numEnterpriseApps})" to it)
        }
        if(shouldAddSnapTab()) {
            fragments.removeAt(1).second.let {
                fragments.add("${resources.getString(R.string.Snap).uppercase(Locale.getDefault())} (${appCatalogViewModel.numSnapApps})" to it)
            }
        }
        tabLayout.visibility = View.VISIBLE
        // The list size is unchanged, so this refresh re-runs the mediator and rewrites the tab
        // titles.
        pagerAdapter.notifyDataSetChanged()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        InjectorAccess.getInjector().getInstance(AppCatalogViewModel.Factory::class.java).let {
            // Scoped to the activity, so the view model outlives this fragment's view and is
            // shared with other fragments that request it from the same activity.
            appCatalogViewModel = ViewModelProvider(requireActivity(), it)[AppCatalogViewModel::class.java]
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_view_pager_host, null)
    }

    override fun onResume() {
        super.onResume()
        appCatalogViewModel.refresh()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // State can be saved before onViewCreated has assigned viewPager, so the index is written
        // only once the pager exists.
        if (::viewPager.isInitialized) {
            outState.putInt(CURRENT_TAB, viewPager.currentItem)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        UiHelper.getTitleBarManager(activity).apply {
            setTitle(R.string.app_catalog_title)
            resetButtons()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //creates tab fragments
        resources.getString(getPlayTitle()).run {
            // Converts the Play title from upper-underscore to upper-camel form, for example
            // "FOO_BAR" becomes "FooBar". The converted title is used both as the tab text and as
            // the title passed to the content fragment.
            CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, this).let { pascalCaseTitle ->
                mutableListOf<Pair<String, Fragment>>(pascalCaseTitle to AppCatalogContentFragment.newInstance(AppType.APP_TYPE_CONSUMER.id, pascalCaseTitle))
            }
        }.also { fragments ->
            resources.getString(R.string.Enterprise).run {
                fragments += this to AppCatalogContentFragment.newInstance(AppType.APP_TYPE_ENTERPRISE.id, this)
            }
            if(shouldAddSnapTab()) {
                resources.getString(R.string.Snap).run {
                    fragments += this to AppCatalogContentFragment.newInstance(AppType.APP_TYPE_SNAP.id, this)
                }
            }
            // Publishes the local list to the field before the adapter and mediator are created,
            // because both read the field.
            this.fragments = fragments
        }
        //creates the tab menu
        viewPager = view.requireViewById(R.id.view_pager)
        pagerAdapter = createPagerAdapter()
        viewPager.adapter = pagerAdapter

        tabLayout = view.requireViewById(R.id.tabs)
        TabLayoutMediator(tabLayout, viewPager) { tab, position -> tab.text = fragments[position].first }.attach()

        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_TAB)) {
            // A restored index brings the tab bar back at once; if the key is missing, position
            // DEVICE_CONFIG (0) is used.
            viewPager.setCurrentItem(savedInstanceState.getInt(CURRENT_TAB, DEVICE_CONFIG))
            tabLayout.visibility = View.VISIBLE
        } else {
            // On a fresh start the tabs stay hidden until the first flow emission runs updateTabs.
            tabLayout.visibility = View.GONE
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the fragment is at least STARTED and restarts on every
            // return to that state. It is launched in the view's scope, so it is cancelled when
            // the view is destroyed. Any flow error is passed to Preconditions.fail.
            this@AppCatalogHostFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                appCatalogViewModel.appCatalogChangesFlow
                    .onEach { updateTabs() }
                    .catch { Preconditions.fail(it) }
                    .collect()
            }
        }
    }

    companion object {
        private const val DEVICE_CONFIG = 0
        private const val CURRENT_TAB = "currentTab"
    }
}
