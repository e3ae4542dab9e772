/*
 * Reads six keys from the MdmLog settings section into a fresh LogSettings on each loadSettings
 * call, substituting a default for any absent value.
 */
package app.logging;

import com.google.inject.Inject;

import app.macro.MacroExpander;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class MdmLogSettingsProvider {
    private static final String LOG_SECTION = "MdmLog";
    private static final SettingsKey CONSOLE_ENABLED_SETTING = SettingsKey.of(LOG_SECTION, "ConsoleEnabled");
    private static final SettingsKey FILE_ENABLED_SETTING = SettingsKey.of(LOG_SECTION, "FileEnabled");
    private static final SettingsKey CONSOLE_LEVEL_SETTING = SettingsKey.of(LOG_SECTION, "ConsoleLevel");
    private static final SettingsKey FILE_LEVEL_SETTING = SettingsKey.of(LOG_SECTION, "FileLevel");
    private static final SettingsKey LOG_PATH_SETTING = SettingsKey.of(LOG_SECTION, "LogPath");
    private static final SettingsKey COPY_SCHEDULE_SETTING = SettingsKey.of(LOG_SECTION, "CopySchedule");
    private final SettingsStorage settings;
    private final MacroExpander pathResolver;

    @Inject
    public MdmLogSettingsProvider(SettingsStorage settings,
                                  MacroExpander pathResolver) {
        this.settings = settings;
        this.pathResolver = pathResolver;
    }

    /**
     * Fallbacks are: both switches false, both levels 6 and the schedule empty. The log path
     * defaults to empty and is always passed through the macro expander, so LogSettings receives
     * the expanded form.
     */
    public LogSettings loadSettings() {
        return new LogSettings(
            settings.getValue(CONSOLE_ENABLED_SETTING).getBoolean().or(Boolean.FALSE),
            settings.getValue(FILE_ENABLED_SETTING).getBoolean().or(Boolean.FALSE),
            settings.getValue(CONSOLE_LEVEL_SETTING).getInteger().or(6),
            settings.getValue(FILE_LEVEL_SETTING).getInteger().or(6),
            settings.getValue(COPY_SCHEDULE_SETTING).getString().or(""),
            pathResolver.expand(settings.getValue(LOG_PATH_SETTING).getString().or("")));
    }

}
