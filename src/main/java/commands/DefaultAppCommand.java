/*
 * Parses the default-application script command and forwards it to the default-application
 * manager. The first argument selects a case-sensitive mode, "set" or "remove", and the remaining
 * positions carry the application details. execute validates the count and dispatches to a helper.
 * Each helper turns a ManagerGenericException into a logged FAILED result, so only OK or FAILED
 * reaches the caller.
 */
package commands;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.lockdown3.DefaultApplicationManager;
import app.script.CommandRunner;
import app.script.ScriptResult;

public class DefaultAppCommand implements CommandRunner {
    private static final String SET_MODE = "set";
    private static final String REMOVE_MODE = "remove";

    private static final int SET_ARG_COUNT = 3;
    private static final int SINGLE_ARG_COUNT = 1;
    private static final int PAIR_ARG_COUNT = 2;
    private static final int ZERO_INDEX = 0;
    private static final int ONE_INDEX = 1;
    private static final int TWO_INDEX = 2;
    private static final Logger LOG = LoggerFactory.getLogger(DefaultAppCommand.class);

    private final DefaultApplicationManager defaultAppManager;
    public static final String COMMAND_NAME = "default_application";

    @Inject
    public DefaultAppCommand(final DefaultApplicationManager defaultAppMgr) {
        defaultAppManager = defaultAppMgr;
    }

    /**
     * Wraps the removal so that a manager exception is logged and reported as FAILED instead of
     * propagating.
     */
    private ScriptResult removeDefaultApplication(String[] parameters) {
        try {
            setDefaultApplicationFromArgs(parameters);
            return ScriptResult.OK;
        } catch (final ManagerGenericException e) {
            LOG.error("ManagerGenericException", e);
            return ScriptResult.FAILED;
        }
    }

    /**
     * Missing trailing positions become null. ["remove"] calls removeDefaultApplication(null,
     * null) and ["remove", "pkg"] calls it with ("pkg", null). Three or more arguments pass
     * positions 1 and 2, and any extra are ignored.
     */
    private void setDefaultApplicationFromArgs(String[] parameters) throws ManagerGenericException {
        if (parameters.length == SINGLE_ARG_COUNT) {
            defaultAppManager.removeDefaultApplication(null, null);
        } else if (parameters.length == PAIR_ARG_COUNT) {
            defaultAppManager.removeDefaultApplication(parameters[ONE_INDEX], null);
        } else {
            defaultAppManager.removeDefaultApplication(parameters[ONE_INDEX], parameters[TWO_INDEX]);
        }
    }

    private ScriptResult setDefaultApplicationPair(String[] parameters) {
        try {
            // execute has already ensured at least three arguments, so positions 1 and 2 exist;
            // anything after them is ignored.
            final String action = parameters[ONE_INDEX];
            final String category = parameters[TWO_INDEX];

            defaultAppManager.setDefaultApplication(action, category);

            return ScriptResult.OK;
        } catch (final ManagerGenericException e) {
            LOG.error("ManagerGenericException", e);
            return ScriptResult.FAILED;
        }
    }


    public ScriptResult execute(final String[] args) {
        // Checked first so that reading args[0] below cannot go out of bounds.
        if (args.length == 0) {
            LOG.error("- Not enough parameters to determine mode");
            return ScriptResult.FAILED;
        }

        final String mode = args[ZERO_INDEX];

        if (SET_MODE.equals(mode)) {
            if (args.length < SET_ARG_COUNT) {
                LOG.error("- Not enough parameters for set mode");
                return ScriptResult.FAILED;
            }
            return setDefaultApplicationPair(args);
        } else if (REMOVE_MODE.equals(mode)) {
            return removeDefaultApplication(args);
        } else {
            LOG.error("- unknown mode {}", mode);
            return ScriptResult.FAILED;
        }
    }
}
