/*
 * Sets the foreground-service command setting from a single "0" or "1" argument and then applies
 * it. The value is stored first and apply() is called after it.
 */
package commands;

import app.script.CommandRunner;
import app.script.ScriptResult;
import foregroundservice.ForegroundServiceSettingStore;
import foregroundservice.UnsupportedForegroundServiceFeature;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForegroundServiceCommand implements CommandRunner {
    public static final String COMMAND_NAME = "foregroundservice";
    private static final Logger LOG = LoggerFactory.getLogger(ForegroundServiceCommand.class);
    private static final int EXPECTED_ARGS = 1;

    private final UnsupportedForegroundServiceFeature foregroundServiceApplier;
    private final ForegroundServiceSettingStore foregroundSetting;

    @Inject
    ForegroundServiceCommand(UnsupportedForegroundServiceFeature foregroundServiceApplier, ForegroundServiceSettingStore foregroundSetting) {
        this.foregroundServiceApplier = foregroundServiceApplier;
        this.foregroundSetting = foregroundSetting;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        // Both counts are rejected: {} and {"1", "0"} fail, and so does {"1", "extra"}.
        if (arguments.length != EXPECTED_ARGS) {
            LOG.error("{} requires exactly one parameter", COMMAND_NAME);
            return ScriptResult.FAILED;
        }
        // Only the exact strings pass. "true", "01" and " 1" are all rejected.
        if (!"1".equals(arguments[0]) && !"0".equals(arguments[0])) {
            LOG.error("{} only takes in 0 or 1 as a parameter", COMMAND_NAME);
            return ScriptResult.FAILED;
        }

        foregroundSetting.setCommandSetting(arguments[0]);
        foregroundServiceApplier.apply();

        return ScriptResult.OK;
    }
}
