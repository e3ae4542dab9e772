/*
 * Reads and writes one first-run flag in the preference store resolved under the name "Main".
 */
package net.quaritor.mobicontrol.ui;

import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

/**
 * Storage for the main preferences.
 */
public class MainPreferencesStorage {
    private static final String MAIN_PREFERENCES = "Main";
    private final PreferenceStore prefsStorage;
    private static final String FIRST_RUN = "FirstRun";


    @Inject
    public MainPreferencesStorage(final ValueLookup valueLookup) {
        prefsStorage = valueLookup.resolveDefault(MAIN_PREFERENCES);
    }

    boolean isFirstRun() {
        // Defaults to true, so a new store counts as a first run until setFirstRun saves false.
        return prefsStorage.getBoolean(FIRST_RUN, true);
    }

    public void setFirstRun() {
        // Only false is ever written, so this class has no way to set the flag back to true.
        prefsStorage.save(new PreferenceEditor(false).putBoolean(FIRST_RUN, false));
    }

}
