/*
 * Persists two splash screen settings, whether the screen is configurable and a logo path, in a
 * secure preference store with its own name. Reads and writes are synchronized on the instance.
 * Each setter builds a one-entry PreferenceEditor and applies it to the store.
 */
package app.kiosk;

import android.content.Context;

import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.SecurePreferences;

public final class KioskSplashConfigPrefs {

    private static final String PREF_NAME = "KioskSplashConfigurationPref";
    private static final String CONFIGURABLE_KEY = "isConfigurable";
    private static final String LOGO_PATH_KEY = "logoPath";
    private static final String EMPTY_LOGO = "";

    public static final Companion Companion = new Companion();

    private SecurePreferences prefs;

    @Inject
    public KioskSplashConfigPrefs(Context context) {
        this.prefs = new SecurePreferences(PREF_NAME, context);
    }

    public final synchronized String getLogoPath() {
        // Returns an empty string when no logo path has been saved.
        return prefs.getString("logoPath", EMPTY_LOGO);
    }

    public final synchronized boolean isConfigurable() {
        // Returns false when the flag has never been written.
        return this.prefs.getBoolean("isConfigurable", false);
    }

    public final synchronized void setConfigurable(boolean isConfig) {
        PreferenceEditor prefEditor = new PreferenceEditor(false).putBoolean("isConfigurable", isConfig);
        this.prefs.applyChanges(prefEditor);
    }

    public final synchronized void setLogoPath(String logoPath) {
        PreferenceEditor prefEditor = new PreferenceEditor(false).putString("logoPath", logoPath);
        this.prefs.applyChanges(prefEditor);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
