/*
 * Script command that takes exactly one argument, 0 or 1, and switches MAC randomization through
 * the injected MacRandomizationControl. execute first runs validateArgs, whose true result means
 * reject, and only then reads the argument and calls applyFlag. It returns FAILED on bad input or
 * when the control reports failure.
 */
package wifi;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.script.CommandRunner;
import app.script.ScriptResult;

/**
 * Implementation of a command used for enable/disable MAC randomization.
 */
public class DisableMacRandomizationScript implements CommandRunner {

    public static final String SCRIPT_NAME = "disable_mac_randomization";
    private static final int ENABLED_FLAG = 1;
    private static final String ENABLED_STRING = String.valueOf(ENABLED_FLAG);
    private static final int DISABLED_VALUE = 0;
    private static final int DEFAULT_VALUE = DISABLED_VALUE;
    private static final int NUM_OF_ARGS = 1;
    private static final Logger LOG = LoggerFactory.getLogger(DisableMacRandomizationScript.class);

    private final MacRandomizationControl macRandomizationControl;

    @Inject
    DisableMacRandomizationScript(MacRandomizationControl macRandomizationControl) {
        this.macRandomizationControl = macRandomizationControl;
    }

    /**
     * Returns true when the value is unusable: non-numeric text, or any number other than 0 and 1,
     * so "2" gives true and "0" gives false.
     */
    private static boolean parseFlag(final String[] args) {
        int isDisabled;
        try {
            isDisabled = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            LOG.error("ParseException: {}", e.getMessage(), e);
            return true;
        }
        return isDisabled != ENABLED_FLAG && isDisabled != DISABLED_VALUE;
    }

    private boolean applyFlag(final boolean enable) {
        // A true argument, which comes from "1", disables randomization; false, from "0", enables
        // it.
        return enable ? macRandomizationControl.disable() : macRandomizationControl.enable();
    }

    private static boolean validateArgs(final String[] args) {
        if (args.length < NUM_OF_ARGS) {
            LOG.error("Invalid arguments. args count[{}] ", args.length);
            return true;
        }
        if (args.length == NUM_OF_ARGS) {
            return parseFlag(args);
        } else {
            LOG.error("Too many arguments. args count[{}] ", args.length);
            return true;
        }
    }

    @Override
    public ScriptResult execute(String[] args) {
        if (validateArgs(args)) {
            return ScriptResult.FAILED;
        }

        // DEFAULT_VALUE is 0 here, so this reads the first and only argument.
        final boolean enable = ENABLED_STRING.equals(args[DEFAULT_VALUE]);

        if (!applyFlag(enable)) {
            LOG.error("Script fail to execute");
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }
}
