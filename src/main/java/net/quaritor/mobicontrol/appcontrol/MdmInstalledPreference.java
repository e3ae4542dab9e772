/*
 * Reads the package list stored in the "MdmInstalledApps" preferences and returns only the
 * packages the installation manager still reports as installed. Items are kept under indexed keys
 * "List_Item0", "List_Item1" and so on, up to the count returned by getNumItems.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import java.util.ArrayList;
import java.util.List;

final class MdmInstalledPreference extends BaseListedItemsPreference {
    private final DefaultInstallationInfoManager defaultInstallationInfoManager;

    MdmInstalledPreference(DefaultInstallationInfoManager defaultInstallationInfoManager, final ValueLookup valueLookup) {
        super(valueLookup, "MdmInstalledApps");
        this.defaultInstallationInfoManager = defaultInstallationInfoManager;
    }

    /**
     * Synchronized on this instance. A RuntimeException from the store or from the install check
     * aborts the whole read as PreferenceAccessException, so a caller never gets a partial list.
     */
    @Override
    public synchronized List<String> read() throws PreferenceAccessException {

        final PreferenceStore pref = getSharedPreferences();
        final int installedApps = getNumItems(pref);

        final List<String> appList = new ArrayList<>(installedApps);

        for (int i = 0; i < installedApps; i++) {
            try {
                String app = pref.getString("List_Item" + i, "");

                // Check whether the application still installed.
                if (defaultInstallationInfoManager.isApplicationInstalled(app)) {
                    appList.add(app);
                }
            } catch (RuntimeException e) {
                throw new PreferenceAccessException("Error reading from shared preferences", e);
            }
        }
        return appList;
    }
}
