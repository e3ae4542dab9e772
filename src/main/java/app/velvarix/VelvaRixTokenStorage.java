/*
 * Persists the managed Google Play account token and a reset-in-progress flag in SettingsStorage,
 * under two keys in the "Device" section. Reads fall back to defaults when a key is absent: the
 * token becomes "" and the flag becomes false. Callers set the flag with markResetInProgress
 * before a reset. VelvaRixAccountResetter later reads it and clears it once the reset has run.
 */
package app.velvarix;

import com.google.inject.Inject;

import app.accounts.ConnectionSettingsImpl;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import kotlin.text.StringsKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VelvaRixTokenStorage {
    public static final Companion Companion;
    private static final Logger logger;

    private static final SettingsKey TOKEN_KEY;
    private static final SettingsKey RESET_IN_PROGRESS_KEY;

    private final SettingsStorage settingsStorage;

    @Inject
    public VelvaRixTokenStorage(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    // Removes the reset-in-progress key
    public final void clearResetInProgress() {
        settingsStorage.deleteKey(RESET_IN_PROGRESS_KEY);
    }

    public final void clearToken() {
        settingsStorage.deleteKey(TOKEN_KEY);
    }

    public final String getToken() {
        // An absent token is returned as "", never null, so callers can test it with isBlank.
        return settingsStorage.getValue(TOKEN_KEY).getString().or("");
    }

    public final boolean isResetInProgress() {
        // A missing flag reads as false, so after clearResetInProgress deletes the key, no reset
        // is in progress.
        return settingsStorage.getValue(RESET_IN_PROGRESS_KEY).getBoolean().or(false).booleanValue();
    }

    public final boolean isTokenMissing() {
        // True when the token-URL setting is absent, or when getToken() returns a non-blank
        // string.
        return !this.settingsStorage.getValue(ConnectionSettingsImpl.ACCOUNT_REQUEST_TOKEN_URL_KEY).isPresent() || !StringsKt.isBlank(this.getToken()) ? true : false;
    }

    public final void markResetInProgress() {
        logger.debug("Setting Managed Google Play account reset status to in-progress");
        settingsStorage.setValue(RESET_IN_PROGRESS_KEY, StorageValue.forBoolean(true));
    }

    public final void storeToken(String tokenResponse) {
        // A null or blank response is ignored and leaves any stored token as it was; for example,
        // "   " writes nothing.
        if(tokenResponse == null || StringsKt.isBlank(tokenResponse)) {
        } else {
            logger.debug("Storing Managed Google Play Account Token");
            settingsStorage.setValue(TOKEN_KEY, StorageValue.forString(tokenResponse));
        }
    }

    static {
        Companion = new Companion();
        logger = LoggerFactory.getLogger(VelvaRixTokenStorage.class);
        TOKEN_KEY = SettingsKey.forSectionAndKey("Device", "VelvaRixAccountToken");
        RESET_IN_PROGRESS_KEY = SettingsKey.forSectionAndKey("Device", "VelvaRixAccountResetInProgress");
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
