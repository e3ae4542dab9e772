package net.quaritor.mobicontrol.shield.activation;

import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

/**
 * {@link net.quaritor.mobicontrol.shield.activation.BdLicensePreferences} handles the interaction
 * with the Lantavia preference settings.
 */
public class BdLicensePreferences {

    // "BdPrefs" preference store file.
    private static final String LANTAVIA_LICENSE_PREFS_NAME = "BdPrefs";
    // "Preference Key" stores the local license info.
    private static final String LICENSE_KEY = "license_key";

    private final PreferenceStore bdLicensePrefsStorage;

    @Inject
    public BdLicensePreferences(ValueLookup valueLookup) {
        // The store is resolved once; every method reads and writes this same instance.
        bdLicensePrefsStorage = valueLookup.resolveDefault(LANTAVIA_LICENSE_PREFS_NAME);
    }

    /**
     * A new editor is made for each call, so one change is never carried into the next.
     */
    private static PreferenceEditor getTransaction() {
        return new PreferenceEditor(true);
    }
    
    /**
     * Returns the license value from preferences, or an empty string if none is stored.
     */
    public String getCloudLicenseKey() {
        return bdLicensePrefsStorage.getString(LICENSE_KEY, "");
    }

    /**
     * Only the license entry is removed; the rest of the preference store is kept.
     */
    public void removeCloudLicenseKey() {
        bdLicensePrefsStorage.apply(getTransaction().remove(LICENSE_KEY));
    }

    /**
     * Set the license value into preferences.
     */
    public void setCloudLicenseKey(String licenseKey) {
        bdLicensePrefsStorage.apply(getTransaction().putString(LICENSE_KEY, licenseKey));
    }
       
}
