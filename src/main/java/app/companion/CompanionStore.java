/*
 * Stores two companion values in a named preference store from the injected ValueLookup: an
 * integer management type and a boolean companion flag. The store is looked up on first use and
 * kept. While the lookup returns null, reads give null or false and writes do nothing. Each write
 * builds a fresh PreferenceEditor through the static companion holder and passes it to the store's
 * apply.
 */
package app.companion;

import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CompanionStore {

    private static final String PREFS_NAME = "companion-prefs";

    private static final String KEY_MANAGEMENT_TYPE = "management_type";

    private static final String KEY_IS_COMPANION = "is_companion";

    /**
     * Returned by getManagementType when the store exists but holds no management type.
     */
    private static final int DEFAULT_MANAGEMENT_TYPE = -1;

    /**
     * Shared holder that creates editors. It is built through the marker constructor, which only
     * calls the private no-argument constructor.
     */
    public static final PrefsEditors companion = new PrefsEditors(null);

    private final ValueLookup storageProvider;

    private PreferenceStore prefs;

    @Inject
    public CompanionStore(final ValueLookup deviceStorageProvider) {
        Intrinsics.checkNotNullParameter(deviceStorageProvider, "deviceStorageProvider");
        this.storageProvider = deviceStorageProvider;
    }

    // The preference store is resolved lazily on first use.
    private final PreferenceStore getPrefs() {
        // A null result is not cached, so the lookup is tried again on every call until it returns
        // a store.
        if (this.prefs == null) {
            this.prefs = this.storageProvider.resolveDefault(PREFS_NAME);
        }
        return this.prefs;
    }

    public final Integer getManagementType() {
        PreferenceStore prefs = getPrefs();
        if (prefs != null) {
            // Returns -1 when nothing is stored. A null return means only that the store could not
            // be resolved.
            return prefs.getInt(KEY_MANAGEMENT_TYPE, DEFAULT_MANAGEMENT_TYPE);
        }
        return null;
    }

    public final boolean isCompanion() {
        PreferenceStore prefs = getPrefs();
        // False both when the store is unavailable and when the key has never been written.
        return prefs != null && prefs.getBoolean(KEY_IS_COMPANION, false);
    }
    public final void setCompanion(boolean value) {
        PreferenceStore prefs = this.getPrefs();
        if (prefs != null) {
            prefs.apply(companion.createEditor().putBoolean(KEY_IS_COMPANION, value));
        }
    }

    public final void setManagementType(final Integer type) {
        PreferenceStore prefs = this.getPrefs();
        if (prefs != null) {
            PreferenceEditor editor = null;
            // A null type leaves editor null, and that null is what gets passed to apply.
            if (type != null) {
                final int intValue = type.intValue();
                editor = companion.createEditor().putInt(KEY_MANAGEMENT_TYPE, intValue);
            }
            prefs.apply(editor);
        }
    }

    public static final class PrefsEditors
    {
        public PrefsEditors(final DefaultConstructorMarker marker) {
            this();
        }

        private final PreferenceEditor createEditor() {
            // Each call returns a new editor, so one write never shares pending edits with
            // another.
            return new PreferenceEditor(false);
        }

        private PrefsEditors() {
        }
    }
}
