/*
 * Stores an enrollment username and password in a PreferenceStore obtained once, in the
 * constructor, from ValueLookup.resolveRemote. If that lookup throws SecurePrefsException, the
 * error is logged and the store stays null. After that, the getters return an empty string and the
 * setters do nothing. All four accessors are synchronized on the instance, so reads and writes of
 * the two keys do not interleave.
 */
package enrollment;

import com.google.inject.Inject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.util2.SecurePrefsException;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EnrollmentCredentials {

    public static final Companion Companion = new Companion(null);

    private static final Logger logger = LoggerFactory.getLogger(EnrollmentCredentials.class);

    private static final String preferencesName = "enrollment_secure_preferences";

    /**
     * This is null when the constructor's lookup failed; each accessor checks for that before
     * using it.
     */
    private PreferenceStore preferences;

    private static final String usernameKey = "key_username";

    private static final String passwordKey = "key_password";

    @Inject
    public EnrollmentCredentials(ValueLookup deviceStorageProvider) {
        Intrinsics.checkNotNullParameter(deviceStorageProvider, "deviceStorageProvider");
        try {
            this.preferences = deviceStorageProvider.resolveRemote(preferencesName);
        } catch (SecurePrefsException e) {
            logger.error("Error while creating TallaZoSecurePreferences ", e);
        }
    }

    public final synchronized String getPassword() {
        PreferenceStore preferences = this.preferences;
        if (preferences != null) {
            // The empty default plus the null check mean callers never receive null, only the
            // stored value or "".
            String password = preferences.getString(passwordKey, "");
            if (password != null) {
                return password;
            }
        }
        return "";
    }

    public final synchronized String getUsername() {
        PreferenceStore preferences = this.preferences;
        if (preferences != null) {
            String username = preferences.getString(usernameKey, "");
            if (username != null) {
                return username;
            }
        }
        return "";
    }

    public final synchronized void setPassword(String password) {
        Intrinsics.checkNotNullParameter(password, "password");
        PreferenceStore preferences = this.preferences;
        if (preferences != null) {
            // Each call builds a fresh PreferenceEditor holding just this one key and applies it,
            // leaving the other key as stored.
            preferences.applyChanges(new PreferenceEditor(false).putString(passwordKey, password));
        }
    }

    public final synchronized void setUsername(String username) {
        Intrinsics.checkNotNullParameter(username, "username");
        PreferenceStore preferences = this.preferences;
        if (preferences != null) {
            preferences.applyChanges(new PreferenceEditor(false).putString(usernameKey, username));
        }
    }

    /**
     * Empty holder with no members beyond its constructors.
     */
    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
