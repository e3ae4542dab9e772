/*
 * Shows a settings screen with three lists: a single-choice sort criterion, a single-choice sort
 * order, and a multiple-choice filter list. When the fragment stops, it writes the chosen values
 * back to ContentManager. onCreate injects the storage field. onCreateView then builds the two
 * sort lists, calls loadFilters to build the filter list, and only then calls populateSettings to
 * check the rows matching the stored values. Click listeners change only the in-memory flags and
 * the label set, and onStop persists them. Fixed filter rows toggle bits in filterFlag, while
 * label rows toggle membership in activeFilters.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.content.ContentManager;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ui.UiHelper;
import net.quaritor.mobicontrol.ui.views.Utilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentLibrarySettingFragment extends Fragment {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContentLibrarySettingFragment.class);

    // Bits of the filter flag for the fixed filter entries, in list order
    private static final int[] FILTER_BIT = {1, 2, 4, 8, 16};

    /**
     * Filled by the injectMembers call in onCreate, so it is null until onCreate has run.
     */
    @Inject
    private ContentManager storage;

    /**
     * Bitmask of checked fixed filter rows: bit FILTER_BIT[i] set means row i is checked, so rows
     * 0 and 2 give 1 | 4 = 5.
     */
    private int filterFlag;
    /**
     * Holds the clicked sort row position; it is saved with setSortBy and read back as
     * getSortBy().getID(), so row position and ID are treated as the same number.
     */
    private int sortFlag;
    private int sortOrderFlag;

    private ListView filterList;
    private ListView sortTypeList;
    private ListView sortOrderList;

    /**
     * Replaced in populateSettings by the set from storage; the click listener adds to and removes
     * from whichever set is held here, and onStop hands that same set back.
     */
    private Set<String> activeFilters = Collections.emptySet();

    /**
     * Builds the filter list from the fixed resource entries followed by the labels known to
     * storage, and installs the click handling that keeps filterFlag and activeFilters in step
     * with the checked rows.
     */
    private void loadFilters(View view) {

        Set<String> labels = storage.getLabels();
        List<String> filterArray = new ArrayList<>();
        // Fixed entries go first so that positions 0 to FILTER_BIT.length - 1 line up with
        // FILTER_BIT; labels only ever occupy later positions.
        filterArray.addAll(Arrays.asList(getResources().getStringArray(R.array.cm_filter_list_entries_new)));
        filterArray.addAll(labels);

        filterList = view.findViewById(R.id.filter_list);
        filterList.setAdapter(new ArrayAdapter<>(
                filterList.getContext(),
                R.layout.list_item_multiple_choice,
                android.R.id.text1,
                filterArray));

        filterList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        filterList.setOnItemClickListener((parent, view1, position, id) -> {
            if (position < FILTER_BIT.length) {

                // XOR toggles one bit per click: with filterFlag 5, a click on row 0 gives 5 ^ 1 =
                // 4.
                filterFlag = filterFlag ^ FILTER_BIT[position];
                LOGGER.debug("filterFlag = {} ", filterFlag);

            } else {
                // Label rows are identified by their text, so the set holds label strings rather
                // than positions.
                String filter = (String) parent.getAdapter().getItem(position);
                if (activeFilters.contains(filter)) {
                    activeFilters.remove(filter);
                } else {
                    activeFilters.add(filter);
                }
                LOGGER.debug("clicked on filter = ({}) ", filter);
            }
        });

        Utilities.setListViewHeightBasedOnChildren(filterList);
    }

    /**
     * Must run after all three lists have adapters, since it checks rows by position and walks the
     * filter adapter.
     */
    private void populateSettings() {

        sortFlag = storage.getSortBy().getID();
        sortTypeList.setItemChecked(sortFlag, true);

        sortOrderFlag = storage.getSortOrder();
        sortOrderList.setItemChecked(sortOrderFlag, true);

        filterFlag = storage.getFilterFlag();

        activeFilters = storage.getActiveFilters();
        for (int i = 0; i < filterList.getAdapter().getCount(); i++) {
            if (i < FILTER_BIT.length) {
                // A row is checked only if its bit is set: with filterFlag 5, row 2 gives 5 & 4 =
                // 4 (checked) and row 1 gives 5 & 2 = 0 (unchecked).
                filterList.setItemChecked(i, ((filterFlag & FILTER_BIT[i]) == FILTER_BIT[i]));
            } else {
                String label = (String) filterList.getAdapter().getItem(i);
                filterList.setItemChecked(i, activeFilters.contains(label));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here so storage is ready before onCreateView reads it.
        InjectorAccess.getInjector().injectMembers(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_filtering_and_setting, container, false);

        /*Sort criteria*/
        sortTypeList = view.findViewById(R.id.sort_type_list);
        sortTypeList.setAdapter(new ArrayAdapter<>(sortTypeList.getContext(),
                R.layout.list_item_single_choice,
                android.R.id.text1,
                getResources().getStringArray(R.array.cm_sort_list_entries)));
        sortTypeList.setOnItemClickListener((parent, view1, position, id) -> {
            // The row position itself becomes the sort value saved in onStop.
            sortFlag = position;
            LOGGER.debug("sortFlag = {} ", sortFlag);
        });

        sortTypeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        Utilities.setListViewHeightBasedOnChildren(sortTypeList);

        sortOrderList = view.findViewById(R.id.sort_order_list);
        // Uses the sort type list's context, which comes from the same inflated layout as this
        // list.
        sortOrderList.setAdapter(new ArrayAdapter<>(sortTypeList.getContext(),
                R.layout.list_item_single_choice,
                android.R.id.text1,
                getResources().getStringArray(R.array.sort_order_list_entries)));

        sortOrderList.setOnItemClickListener((parent, view1, position, id) -> {
            sortOrderFlag = position;
            LOGGER.debug("sortOrderFlag = {} ", sortOrderFlag);
        });

        sortOrderList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        Utilities.setListViewHeightBasedOnChildren(sortOrderList);

        /*Filter criteria*/
        loadFilters(view);

        UiHelper.getTitleBarManager(getActivity()).setTitle(R.string.content_management_settings_title);
        UiHelper.getTitleBarManager(getActivity()).setActionBarToDetailsScreenView();
        // Runs last because it needs filterList, which loadFilters has just created.
        populateSettings();

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // All four values are written on every stop, whether or not the user changed anything.
        storage.setFilter(filterFlag);
        storage.setSortBy(sortFlag);
        storage.setSortOrder(sortOrderFlag);
        storage.setActiveFilters(activeFilters);
    }
}
