/*
 * Reads and writes three logging keys, "max-size", "min-size" and "log-level", in the preference
 * store named "LoggingConfiguration". toSettingsMap includes only the keys that are present and
 * turns the stored level name back into a LogLevel. saveSettings writes only the keys found in the
 * map.
 */
package app.logging;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import app.util2.Enums;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import java.util.Map;

public class LoggingSettings {
    private final static String SETTINGS_NAME = "LoggingConfiguration";
    private final PreferenceStore settings;

    @Inject
    public LoggingSettings(ValueLookup valueLookup) {
        settings = valueLookup.resolveDefault(SETTINGS_NAME);
    }


    Map<String, Object> toSettingsMap() {
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        // Each key is checked with contains first, so the default 0 never takes effect.
        if (settings.contains("max-size"))
            builder.put("max-size", settings.getInt("max-size", 0));

        if (settings.contains("min-size"))
            builder.put("min-size", settings.getInt("min-size", 0));

        if (settings.contains("log-level"))
            builder.put("log-level", Enums.getIfPresent(LogLevel.class,
                    settings.getString("log-level", LogLevel.VERBOSE.name())).or(LogLevel.VERBOSE));

        return builder.build();
    }

    /**
     * Saves specified settings keys into settings storage.
     */
    public void saveSettings(Map<String, Object> logSettings) {
        // The value must be an Integer. Any other type fails the cast.
        if(logSettings.containsKey("max-size")) {
            // Each key is saved through its own editor and save call, so one map can cause up to
            // three saves.
            settings.save(new PreferenceEditor(false)
                    .putInt("max-size", (Integer) logSettings.get("max-size")));
        }

        if(logSettings.containsKey("min-size")) {
            settings.save(new PreferenceEditor(false)
                    .putInt("min-size", (Integer) logSettings.get("min-size")));
        }

        if(logSettings.containsKey("log-level")) {
            settings.save(new PreferenceEditor(false)
                    .putString("log-level", ((LogLevel)logSettings.get("log-level")).name()));
        }
    }
}
