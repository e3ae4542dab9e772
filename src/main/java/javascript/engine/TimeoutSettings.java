package javascript.engine;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.script.ScriptConstants;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

/**
 * Class defines access to JavaScript engine configuration timeouts storage if present.
 * Until a positive value is present engine would use default values defined in {@link app.script.ScriptConstants} class.
 *
 * JavaScript engine timeouts hierarchy:
 *  JavaScript scope
 *      JavaScript job
 *
 *  Nesting order from higher to lower.
 */
public class TimeoutSettings {

    static final String                         ENGINE_NAME            = "JavaScriptEngine";
    static final String                         JOB_TIMEOUT_KEY        = "JobTimeoutMilliseconds";
    static final String                         SCOPE_TIMEOUT_KEY      = "ScopeTimeoutMilliseconds";

    private final static SettingsKey jobTimeoutSetting   = SettingsKey.of(ENGINE_NAME, JOB_TIMEOUT_KEY);
    private final static SettingsKey scopeTimeoutSetting = SettingsKey.of(ENGINE_NAME, SCOPE_TIMEOUT_KEY);

    private final SettingsStorage   settings;

    @Inject
    public TimeoutSettings(final SettingsStorage jsSettings) {
        this.settings = jsSettings;
    }

    public void resetTimeouts() {
        this.settings.remove(TimeoutSettings.jobTimeoutSetting);
        this.settings.remove(TimeoutSettings.scopeTimeoutSetting);
    }

    public Timeouts loadTimeouts(){
        return new Timeouts(this.getJobTimeout(), this.getScopeTimeout());
    }

    public long getJobTimeout() {
        final Optional<Long> storedJobLimit = this.settings.get(TimeoutSettings.jobTimeoutSetting) //getting value from storage
                .asLong(); //retrieving long value if present
        final long retrievedJobLimit = storedJobLimit
                .or(ScriptConstants.DEFAULT_TIMEOUT_MILLIS); //using default timeout if storage doesn't have such value yet

        return (retrievedJobLimit > 0) ? retrievedJobLimit : ScriptConstants.DEFAULT_TIMEOUT_MILLIS;
    }

    public long getScopeTimeout() {
        final Optional<Long> storedScopeTimeout = this.settings.get(TimeoutSettings.scopeTimeoutSetting) //getting value from storage
                .asLong(); //retrieving long value if present
        final long retrievedScopeTimeout = storedScopeTimeout
                .or(ScriptConstants.LONG_TIMEOUT_MILLIS); //using default timeout if storage doesn't have such value yet

        return (retrievedScopeTimeout > 0) ? retrievedScopeTimeout : ScriptConstants.LONG_TIMEOUT_MILLIS;
    }
}
