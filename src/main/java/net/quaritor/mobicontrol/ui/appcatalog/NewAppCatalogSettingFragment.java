/*
 * Shows three lists bound to stored catalog settings. Sort type and sort order are single-choice
 * lists whose checked position is the stored value, and the multi-choice filter list is packed
 * into one bit mask. Clicks change only the in-memory fields; storage is read only in onStart and
 * written only in onStop.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ui.UiHelper;
import net.quaritor.mobicontrol.ui.views.Utilities;

import app.catalog.AppCatalogSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Edits the catalog sort type, sort order and filter flags. Values load from storage on every
 * start and save on stop.
 */
public class NewAppCatalogSettingFragment extends Fragment {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(NewAppCatalogSettingFragment.class);
    // One flag bit per entry of the filter list, in list order
    private static final int[] FILTER_BIT = {
            1,
            2,
            4,
            8,
            16,
            32,
            64
    };

    /**
     * Filled by injectMembers in onCreate and null before that.
     */
    @Inject
    private AppCatalogSettings appCatalogStorage;

    private ListView sortTypeList;
    private ListView sortOrderList;
    private ListView filterList;
    /**
     * Each sort flag is the zero-based row position in its list, so a stored value must be a valid
     * index into the matching string array.
     */
    private int sortTypeFlag;
    private int sortOrderFlag;
    private int filterFlag;

    /**
     * Needs the three ListViews from onCreateView, which has always run by the time onStart calls
     * this.
     */
    private void populateSettings() {
        sortTypeFlag = appCatalogStorage.getSortFlag();
        sortOrderFlag = appCatalogStorage.getSortOrderFlag();
        filterFlag = appCatalogStorage.getFilterFlag();

        sortTypeList.setItemChecked(sortTypeFlag, true);
        sortOrderList.setItemChecked(sortOrderFlag, true);


        // Row i is checked when bit FILTER_BIT[i] is set. For a stored mask of 5 (binary 101),
        // rows 0 and 2 are checked and the rest are cleared.
        for (int i = 0; i < FILTER_BIT.length; i++) {
            final int fbit = FILTER_BIT[i];
            filterList.setItemChecked(i, (filterFlag & fbit) == fbit);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here, before onStart reads appCatalogStorage.
        InjectorAccess.getInjector().injectMembers(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_filtering_and_setting, container, false);

        sortTypeList = rootView.findViewById(R.id.sort_type_list);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), R.layout.list_item_single_choice, android.R.id.text1, getResources().getStringArray(R.array.ac_sort_type_list_entries));
        sortTypeList.setAdapter(adapter);
        // In single-choice mode the ListView moves the check mark itself; the listener only
        // records the new position.
        sortTypeList.setOnItemClickListener((parent, view, position, id) -> {
            sortTypeFlag = position;
            LOGGER.debug("sortTypeFlag = {} ", position);
        });
        sortTypeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        Utilities.setListViewHeightBasedOnChildren(sortTypeList);

        sortOrderList = rootView.findViewById(R.id.sort_order_list);
        final ArrayAdapter<String> adapterSort = new ArrayAdapter<String>(
                getActivity(), R.layout.list_item_single_choice, android.R.id.text1, getResources().getStringArray(R.array.sort_order_list_entries));
        sortOrderList.setAdapter(adapterSort);
        sortOrderList.setOnItemClickListener((parent, view, position, id) -> {
            sortOrderFlag = position;
            LOGGER.debug("sortOrderFlag = {} ", position);
        });
        sortOrderList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        Utilities.setListViewHeightBasedOnChildren(sortOrderList);

        filterList = rootView.findViewById(R.id.filter_list);
        final ArrayAdapter<String> adapterFilter = new ArrayAdapter<String>(
                getActivity(), R.layout.list_item_multiple_choice, android.R.id.text1, getResources().getStringArray(R.array.ac_filter_category_list_entries));
        filterList.setAdapter(adapterFilter);
        filterList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // XOR toggles this row's bit to match the check the multi-choice ListView just flipped.
        // Mask 5 with row 1 clicked becomes 7, and clicking row 0 then gives 6. The filter string
        // array must have no more than seven rows, or the lookup runs past FILTER_BIT.
        filterList.setOnItemClickListener((parent, view, position, id) -> {

            filterFlag ^= FILTER_BIT[position];
            LOGGER.debug("filterFlag = {} ", filterFlag);

        });
        Utilities.setListViewHeightBasedOnChildren(filterList);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on each start. Because onStop saves first, choices survive a stop and start.
        populateSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        UiHelper.getTitleBarManager(getActivity()).setTitle(R.string.app_catalog_settings_title);
        UiHelper.getTitleBarManager(getActivity()).setActionBarToDetailsScreenView();
    }

    /**
     * All three values are written on every stop, changed or not, so the next onStart reads back
     * the latest choices.
     */
    @Override
    public void onStop() {
        super.onStop();
        appCatalogStorage.setFilterFlag(filterFlag);
        appCatalogStorage.setSortFlag(sortTypeFlag);
        appCatalogStorage.setSortOrderFlag(sortOrderFlag);
    }
}
