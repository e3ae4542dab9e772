/*
 * Persists one account record as four values under the BteAccountInfo settings section: device id,
 * email, user id and an authenticated flag. saveAccountInfo writes all four, and the getters read
 * them back. clearAccountInfo deletes the whole section in one call; BteAccountDeleter does this
 * before it removes accounts.
 */
package account;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

/**
 * BteAccountInfoStorage is responsible for managing the storage of account-related information
 * within the settings storage.
 */
public final class BteAccountInfoStorage {
    private final SettingsStorage settingsStorage;

    /**
     * Every key lives in this section, so deleteSection removes all stored fields together.
     */
    private static final String SECTION_NAME = "BteAccountInfo";
    private static final SettingsKey DEVICE_ID_KEY = SettingsKey.forSectionAndKey(SECTION_NAME, "DeviceId");
    private static final SettingsKey EMAIL_KEY = SettingsKey.forSectionAndKey(SECTION_NAME, "Email");
    private static final SettingsKey USER_ID_KEY = SettingsKey.forSectionAndKey(SECTION_NAME, "UserId");
    private static final SettingsKey USER_AUTHENTICATED_KEY = SettingsKey.forSectionAndKey(SECTION_NAME, "UserAuthenticated");

    @Inject
    public BteAccountInfoStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Returns null when nothing is stored, for example after clearAccountInfo.
     */
    public String getDeviceId() {
        return settingsStorage.getValue(DEVICE_ID_KEY).asString().orNull();
    }

    public String getEmail() {
        return settingsStorage.getValue(EMAIL_KEY).asString().orNull();
    }

    public String getUserId() {
        return settingsStorage.getValue(USER_ID_KEY).asString().orNull();
    }

    /**
     * A missing value reads as false, so a cleared record counts as not authenticated.
     */
    public boolean isUserAuthenticated() {
        return settingsStorage.getValue(USER_AUTHENTICATED_KEY).asBoolean().or(false);
    }

    /**
     * Each key is written separately, with no try block, so if a later setValue throws, the
     * earlier writes stay stored.
     */
    public void saveAccountInfo(final String deviceId,
                                final String email,
                                final String userId,
                                final boolean userAuthenticated) {
        settingsStorage.setValue(DEVICE_ID_KEY, StorageValue.of(deviceId));
        settingsStorage.setValue(EMAIL_KEY, StorageValue.of(email));
        settingsStorage.setValue(USER_ID_KEY, StorageValue.of(userId));
        settingsStorage.setValue(USER_AUTHENTICATED_KEY, StorageValue.of(userAuthenticated));
    }

    public void clearAccountInfo() {
        settingsStorage.deleteSection(SECTION_NAME);
    }
}
