/*
 * Saves the kiosk splash settings from one or two arguments and then requests an agent restart. If
 * the first argument is exactly "1", configurable is set to true; any other value sets it to
 * false. The optional second argument is stored as the logo path, with "" when it is absent. The
 * settings are written before the restart request.
 */
package commands;

import app.agent.AgentRestarter;
import app.kiosk.KioskSplashConfigPrefs;
import app.script.CommandRunner;
import app.script.ScriptResult;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves the kiosk splash settings and restarts the agent.
 */
public final class KioskSplashCommand implements CommandRunner {
    public static final String COMMAND_NAME = "set_configurable_kiosk_splash";

    private static final int FIRST_INDEX = 0;
    private static final int SECOND_INDEX = 1;
    private static final int MIN_ARGUMENTS = 1;
    private static final String EMPTY_VALUE = "";
    public static final String TRUE_VALUE = "1";

    private static final Logger LOG = LoggerFactory.getLogger(KioskSplashCommand.class);
    private final KioskSplashConfigPrefs kioskSettings;
    private final AgentRestarter restartManager;

    @Inject
    public KioskSplashCommand(KioskSplashConfigPrefs kioskSettings, AgentRestarter restartManager) {
        this.kioskSettings = kioskSettings;
        this.restartManager = restartManager;
    }

    private void saveSettings(String[] arguments) {
        // Exact match only: {"1"} enables it, while {"true"} or {"0"} disable it.
        kioskSettings.setConfigurable(TRUE_VALUE.equals(arguments[FIRST_INDEX]));
        kioskSettings.setLogoPath(splashArgument(arguments));
    }

    private String splashArgument(final String[] arguments) {
        // {"1", "/sdcard/logo.png"} stores that path, and {"1"} stores "", so a missing argument
        // replaces any earlier path.
        return arguments.length > SECOND_INDEX ? arguments[1] : EMPTY_VALUE;
    }

    private boolean hasNoArguments(final String[] arguments) {
        if (arguments.length < MIN_ARGUMENTS) {
            LOG.error("Command requires at least one parameter.");
            return true;
        }

        return false;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        LOG.debug("Begin");

        if (hasNoArguments(arguments)) {
            return ScriptResult.FAILED;
        }

        saveSettings(arguments);

        restartManager.requestRestart();

        LOG.debug("End");
        return ScriptResult.OK;
    }
}
