/*
 * Stores one on/off flag, whether RC accessibility is enforced, in a SecurePreferences store named
 * "accessibility-pref". Both accessors are synchronized on the instance, so a read and a write
 * through the same object never overlap.
 */
package app.policy;

import android.content.Context;

import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.SecurePreferences;

public class AccessibilityPrefs {
    private static final String PREFS_NAME = "accessibility-pref";
    private static final String ENFORCE_KEY = "enforceRcAccessibility";

    private final SecurePreferences store;

    @Inject
    public AccessibilityPrefs(Context context) {
        this.store = new SecurePreferences(PREFS_NAME, context);
    }

    public synchronized boolean isEnforceRcAccessibility() {
        // Returns false until a value has been saved under the key.
        return store.getBoolean(ENFORCE_KEY, false);
    }

    public synchronized void setEnforceRcAccessibility(boolean enforce) {
        store.save(new PreferenceEditor(false).putBoolean(ENFORCE_KEY, enforce));
    }
}
