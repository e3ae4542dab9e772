/*
 * Declares the read and write operations for the Global, Secure and System settings tables, plus
 * two default helpers that map booleans onto integer settings.
 */
package net.quaritor.mobicontrol.settingscontrol;

import java.util.Set;

public interface SecureSettingsManager {

    String USER_SETUP_COMPLETE = "user_setup_complete";
    String TV_USER_SETUP_COMPLETE = "tv_user_setup_complete";
    String USER_SETUP_PERSONALIZATION_STATE = "user_setup_personalization_state";
    int USER_SETUP_PERSONALIZATION_COMPLETE = 10;

    String readGlobalSettingString(String command);

    int readGlobalSettingInt(String command, int defaultValue);

    default boolean readGlobalSettingBoolean(final String command) {
        // A setting that does not exist reads as 0. For example, "1" gives true, while a missing
        // or negative value gives false.
        return readGlobalSettingInt(command, 0) > 0;
    }

    String readSecureSettingString(String setting);

    String readSystemSettingString(String setting);

    boolean writeGlobalSetting(String command, String value);

    default void writeGlobalSetting(String command, boolean value) {
        // Writes "1" or "0" and drops the boolean success result of the string overload.
        writeGlobalSetting(command, value ? "1" : "0");
    }

    boolean writeSecureSetting(String command, String value);

    boolean writeSetting(String uri, String command, String value);

    boolean writeSystemSetting(String command, String value);

    Set<SettingsType> getSettingsTypes();
}
