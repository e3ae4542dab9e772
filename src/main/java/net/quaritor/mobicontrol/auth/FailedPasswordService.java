/*
 * Counts wrong password entries in the "password" preference store under a data-collection key; a
 * correct entry only logs and leaves the count as it is.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service to handle Password failed scenario
 */
@Singleton
public class FailedPasswordService {
    public static final String PASSWORD_PREFS_NAME = "password";
    public static final String FAILED_ATTEMPTS_FOR_DATA_COLLECTION = "failed_attempts_count_for_data_collection";
    private static final Logger LOGGER = LoggerFactory.getLogger(FailedPasswordService.class);
    private final PreferenceStore prefsStorage;

    @Inject
    public FailedPasswordService( final ValueLookup valueLookup) {
        this.prefsStorage = valueLookup.resolveDefault(PASSWORD_PREFS_NAME);
    }

    /**
     * Increments the failed attempts value in preferences.
     */
    public void onPasswordFailure() {
        LOGGER.warn("Invalid password entered!!");
        // A missing count reads as 0, and the pre-increment below stores 1 on the first failure.
        int failedPasswordCount = prefsStorage.getInt(FAILED_ATTEMPTS_FOR_DATA_COLLECTION, 0);
        PreferenceEditor editPrefs = new PreferenceEditor(false);
        editPrefs.putInt(FAILED_ATTEMPTS_FOR_DATA_COLLECTION, ++failedPasswordCount);
        // The read and the write are separate steps; the stored count changes only when
        // applyChanges runs.
        prefsStorage.applyChanges(editPrefs);
    }

    public void onPasswordSuccess() {
        LOGGER.debug("Correct password is entered.");
    }
}
