/*
 * Ignores its arguments, asks the SettingsRegistry to report upgrade information, and returns OK
 * unless reportUpgradeInfo throws.
 */
package commands;

import javax.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.settings.SettingsRegistry;

public final class UpgradeInfoCommand implements CommandRunner {
    public static final String COMMAND_NAME = "__upgradeinfo";
    private final SettingsRegistry upgradeInfoReporter;

    @Inject
    public UpgradeInfoCommand(SettingsRegistry upgradeInfoReporter) {
        this.upgradeInfoReporter = upgradeInfoReporter;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        this.upgradeInfoReporter.reportUpgradeInfo();
        return ScriptResult.OK;
    }

}
