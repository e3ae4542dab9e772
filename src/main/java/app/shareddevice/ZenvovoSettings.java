/*
 * Stores the Zenvovo SSO username as a string and converts it to and from UserDataModel; reads,
 * writes and deletes all go through the one UserName key.
 */
package app.shareddevice;

import javax.inject.Inject;

import app.zenvovo.UserDataModel;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

/**
 * Settings kept under the "SSO_ZENVOVO" section. Only the username is stored.
 */
public final class ZenvovoSettings extends ReportSettings {

    private static final SettingsKey USERNAME_KEY;

    public static final String SECTION_NAME = "SSO_ZENVOVO";
    public static final ZenvovoSettings.Companion Companion;

    @Inject
    public ZenvovoSettings(SettingsStorage storage) {
        super(SECTION_NAME, storage);
    }

    public static final SettingsKey getUSERNAME_KEY() {
        return USERNAME_KEY;
    }

    public final void clearUsername() {
        storage.deleteKey(USERNAME_KEY);
    }

    public final UserDataModel getCredentials() {
        UserDataModel.Builder builder = new UserDataModel.Builder();
        // A missing username reads as "", so a model is still built after clearUsername.
        Object userName = storage.getValue(USERNAME_KEY).asString().or("");
        return builder.withUserName((String) userName).build();
    }

    public final void setCredentials(UserDataModel value) {
        // Writes the builder's name-or-empty value, so a model without a name stores "" rather
        // than deleting the key.
        storage.setValue(USERNAME_KEY, StorageValue.of(value.getBuilder().getNameOrEmpty()));
    }

    static {
        Companion = new ZenvovoSettings.Companion();
        // SECTION_NAME is a compile-time constant, so it is already set when this static block
        // builds the key.
        USERNAME_KEY = SettingsKey.of(SECTION_NAME, "UserName");
    }

    public static final class Companion {

        private Companion() {
        }

        public final SettingsKey getUsernameKey() {
            return ZenvovoSettings.getUSERNAME_KEY();
        }
    }
}
