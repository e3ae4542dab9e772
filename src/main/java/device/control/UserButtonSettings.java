/*
 * Wraps a preference store resolved by ValueLookup under a fixed name. It holds the button values
 * as strings keyed by column name, plus the selection string that the observer uses. Each getter
 * passes its default on to the store.
 */
package device.control;

import android.content.ContentValues;

import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

/**
 * Keeps the user button configuration in a preference store.
 */
public class UserButtonSettings {
    private static final String PANASONIC_PREFS = "PANASONIC";

    protected static final String MODE_KEY = "mode";
    protected static final String APP_KEY = "app";
    protected static final String PACKAGE_KEY = "package";
    protected static final String CLASS_KEY = "class";
    protected static final String SELECT_ARG_KEY = "select_arg";

    private final PreferenceStore prefs;

    @Inject
    public UserButtonSettings(ValueLookup valueLookup) {
        prefs = valueLookup.resolveDefault(PANASONIC_PREFS);
    }

    /**
     * Values are kept as strings, so the default is turned into text and the result is parsed
     * back; a stored non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    public int getInt(String key, int def) {
        return Integer.parseInt(prefs.getString(key, String.valueOf(def)));
    }

    public String getClassName(String key, String def) {
        return prefs.getString(key, def);
    }

    public String getApp(String key, String def) {
        return prefs.getString(key, def);
    }

    public String getPackageName(String key, String def) {
        return prefs.getString(key, def);
    }

    public String getSelectArg(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * Applies one editor per key, so each value is written separately; getAsString turns a numeric
     * mode such as 7 into "7", which getInt can read back.
     */
    public void saveValues(ContentValues values) {
        for (String key : values.keySet()) {
            PreferenceEditor editor = new PreferenceEditor(false).putString(key, values.getAsString(key));
            prefs.applyChanges(editor);
        }
    }

    /**
     * Stores the selection string that UserButtonObserver later uses for its provider update.
     */
    public void saveSelectArg(String args) {
        PreferenceEditor editor = new PreferenceEditor(false).putString(SELECT_ARG_KEY, args);
        prefs.applyChanges(editor);
    }
}
