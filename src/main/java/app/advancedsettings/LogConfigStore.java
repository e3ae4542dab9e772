/*
 * Reads logging values from the "Logging" settings section and turns them into max size, min size
 * and a log level. It pushes that map to LoggingSettings whenever toMap is called. It also exposes
 * the raw Logging section and a common-criteria flag, and writes message bundles back into a
 * section before persisting it.
 */
package app.advancedsettings;

import app.logging.LogLevel;
import app.logging.LoggingSettings;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import app.messagebus.MessageBundle;
import app.settings.SettingsKey;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;

public class LogConfigStore {
    private static final String maxSizeKey = "LogMaxsize";
    private static final String minSizeKey = "LogMinsize";
    /**
     * Defaults used when a stored value is absent or not an integer: min is 200 * 1024 = 204800,
     * and max is four times that, 819200.
     */
    private static final int defaultMinSize = 200 * 1024;
    private static final int defaultMaxSize = defaultMinSize * 4;
    private static final String enabledKey = "LogEnabled";
    private static final String verboseKey = "LogVerbose";
    private static final SettingsKey loggingGroupKey = SettingsKey.of("Logging");
    private static final SettingsKey commonCriteriaKey = SettingsKey.of("CommonCriteria", "CCEnabled");

    private final LoggingSettings configSink;
    private final SettingsStorage store;

    @Inject
    public LogConfigStore(SettingsStorage store, LoggingSettings configSink) {
        this.store = store;
        this.configSink = configSink;
    }

    /**
     * Verbose wins over enabled. Verbose true gives VERBOSE; otherwise enabled, which defaults to
     * true, gives DEBUG. ERROR comes only from an explicit LogEnabled false with verbose unset or
     * false.
     */
    private LogLevel currentLogLevel() {
        if (isVerbose()) {
            return LogLevel.VERBOSE;
        }

        if (isLogEnabled()) {
            return LogLevel.DEBUG;
        }

        return LogLevel.ERROR;

    }

    private int maxSize() {
        return store.getValue(loggingGroupKey.withGroup(maxSizeKey)).asInteger().or(defaultMaxSize);
    }

    private int minSize() {
        return store.getValue(loggingGroupKey.withGroup(minSizeKey)).asInteger().or(defaultMinSize);
    }

    private boolean isVerbose() {
        return store.getValue(loggingGroupKey.withGroup(verboseKey)).asBoolean().or(Boolean.FALSE);
    }

    private boolean isLogEnabled() {
        final Optional<Boolean> logEnabledValue = store.getValue(loggingGroupKey.withGroup(enabledKey)).asBoolean();
        if (logEnabledValue.isPresent()) {
            return logEnabledValue.get();
        } else {
            // An absent LogEnabled counts as enabled, so an empty store yields DEBUG rather than
            // ERROR.
            return true;
        }

    }

    /**
     * Besides returning the map, each call saves it into LoggingSettings, so a call also reapplies
     * the current values there.
     */
    public Map<String, Object> toMap() {
        final Map<String, Object> result = new HashMap<>();
        result.put("max-size", maxSize());
        result.put("min-size", minSize());
        result.put("log-level", currentLogLevel());
        configSink.saveSettings(result);
        return result;
    }

    SettingsSection loggingGroup() {
        return store.getSection("Logging");
    }

    public boolean isCommonCriteriaEnabled() {
        return store.getValue(commonCriteriaKey).asBoolean().or(Boolean.FALSE);

    }

    /**
     * Bundle entries are merged into the given section in memory first, and only then is the whole
     * section stored.
     */
    public void saveSettings(SettingsSection section, MessageBundle bundle) {
        SettingsBundleMapper.writeBundle(section, bundle);
        store.putSection(section);
    }
}
