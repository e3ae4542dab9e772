/*
 * Keeps one string per alias in a SecurePreferences file named "aes_params". AndroidKeyStoreAesKey
 * writes its GCM tag length and IV here when it encrypts and reads them back when it decrypts.
 */
package app.certificate;

import android.content.Context;

import app.util2.PreferenceEditor;
import app.util2.SecurePreferences;

import com.google.inject.Inject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AesKeyParameterStorage {

    private static final String PREFS_NAME = "aes_params";

    public static final Companion Companion2 = new Companion(null);
    private final SecurePreferences prefs;

    @Inject
    public AesKeyParameterStorage(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.prefs = new SecurePreferences(PREFS_NAME, context);
    }

    /**
     * Passes null as the default, so an alias with nothing saved yields null, which
     * AndroidKeyStoreAesKey turns into SettingsException2.
     */
    public final String load(String alias) {
        Intrinsics.checkNotNullParameter(alias, "alias");
        return this.prefs.getString(alias, null);
    }

    public final void save(String alias, String parameters) {
        Intrinsics.checkNotNullParameter(alias, "alias");
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        // Stores the value under the alias itself, so a later save for the same alias targets the
        // same key.
        this.prefs.put(new PreferenceEditor(false).putString(alias, parameters));
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private Companion() {
        }
    }
}
