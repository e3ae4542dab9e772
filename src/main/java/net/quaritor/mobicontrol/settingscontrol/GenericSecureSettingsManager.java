/*
 * Reads Global, Secure and System settings through the content resolver, but writes only System
 * settings. The Global, Secure and URI write methods just log and report false. Subclasses
 * override the write methods to add the paths this class lacks.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class GenericSecureSettingsManager implements SecureSettingsManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenericSecureSettingsManager.class);

    private final Context context;

    /**
     * Creates the settings manager.
     *
     * @param context the context
     */
    @Inject
    public GenericSecureSettingsManager(final Context context) {
        super();
        this.context = context;
    }

    @Override
    public Set<SettingsType> getSettingsTypes() {
        // DEFAULT is left out, so callers see only the three real settings tables.
        return EnumSet.of(SettingsType.SYSTEM, SettingsType.SECURE, SettingsType.GLOBAL);
    }

    @Override
    public int readGlobalSettingInt(final String command, final int defaultValue) {
        // Settings.Global.getInt returns defaultValue when the setting is missing or is not an
        // integer.
        return Settings.Global.getInt(context.getContentResolver(), command, defaultValue);
    }

    @Override
    public String readGlobalSettingString(final String command) {
        // The string readers return null for a setting that does not exist.
        return Settings.Global.getString(context.getContentResolver(), command);
    }

    @Override
    public String readSecureSettingString(final String command) {
        return Settings.Secure.getString(context.getContentResolver(), command);
    }

    @Override
    public String readSystemSettingString(final String command) {
        return Settings.System.getString(context.getContentResolver(), command);
    }

    @Override
    public boolean writeGlobalSetting(final String command, final String value) {
        // Returning false instead of throwing lets callers treat an unsupported write as an
        // ordinary failure.
        LOGGER.debug("Generic agents do not support writing global settings");
        return false;
    }

    @Override
    public boolean writeSecureSetting(final String command, final String value) {
        LOGGER.debug("Generic agents do not support writing secure settings");
        return false;
    }

    @Override
    public boolean writeSetting(final String uri, final String command, final String value) {
        LOGGER.debug("Generic agents do not support writing settings with URI");
        return false;
    }

    @Override
    public boolean writeSystemSetting(String command, String value) {
        LOGGER.debug("called with command: {} and value: {}", command, value);
        // The result is putString's own success flag. No permission check is made here, unlike in
        // the Generic60SecureSettingsManager override.
        final boolean result = Settings.System.putString(context.getContentResolver(), command, value);
        LOGGER.debug("command: {} result: {}", command, result);
        return result;
    }
}
