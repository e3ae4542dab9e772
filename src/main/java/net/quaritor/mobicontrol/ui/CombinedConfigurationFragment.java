/*
 * Hosts a two-tab pager, with device configuration first and profiles second, and links the tab
 * strip to the pager. Tab titles and pages come from one list of pairs built in onCreateView, so
 * position i gives both the title and the fragment. The selected tab index is saved in
 * onSaveInstanceState and restored when the view is created again.
 */
package net.quaritor.mobicontrol.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.common.collect.ImmutableList;

import java.util.List;

import androidx.core.util.Pair;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.ui.deviceconfiguration.DeviceConfigurationFragment;
import net.quaritor.mobicontrol.ui.profiles.ProfileListFragment;

import androidx.viewpager2.adapter.FragmentStateAdapter;

public class CombinedConfigurationFragment extends Fragment {

    /**
     * Tab index used when the saved state has no stored index.
     */
    private static final int DEVICE_CONFIG = 0;
    private static final String CURRENT_TAB = "currentTab";

    private ViewPager2 viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_pager_host, null);

        // New page fragments are built each time the view is created. The adapter's page count and
        // the tab titles both come from this list.
        final List<Pair<String, Fragment>> fragments = ImmutableList.of(
                Pair.create(getString(R.string.tab_config), new DeviceConfigurationFragment()),
                Pair.create(getString(R.string.tab_profiles), new ProfileListFragment()));

        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Returns the fragment instance held in the list for that position, not a newly
                // built one.
                Fragment fragment = fragments.get(position).second;
                Preconditions.checkNotNull(fragment);
                return fragment != null ? fragment : new DeviceConfigurationFragment();
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        });

        final TabLayout tabLayout = view.findViewById(R.id.tabs);
        // attach links the tabs to the pager, so selecting a tab pages and swiping changes the
        // selected tab.
        new TabLayoutMediator(tabLayout, viewPager, (tab, i) -> tab.setText(fragments.get(i).first)).attach();

        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_TAB)) {
            // Restores the tab that was open before the view was recreated, for example after
            // rotation.
            viewPager.setCurrentItem(savedInstanceState.getInt(CURRENT_TAB, DEVICE_CONFIG));
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // viewPager is null until onCreateView has run, so nothing is saved before then.
        if (viewPager != null) {
            outState.putInt(CURRENT_TAB, viewPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }
}
