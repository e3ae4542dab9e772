/*
 * Script command registered as "app_upgrade" that turns its argument array into a call on the
 * injected AppUpgradeHandler. The first argument picks the action, "disable" or "enable". The
 * second argument, if present, is passed on as the package string, and otherwise the empty string
 * is passed. The handler's boolean is mapped to ScriptResult.OK or ScriptResult.FAILED.
 */
package app.upgrade2;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppUpgradeCommand implements CommandRunner {
    public static final String COMMAND_NAME = "app_upgrade";

    private static final int ZERO_INDEX = 0;
    private static final int FIRST_INDEX = 1;
    private static final int ONE_VALUE = 1;

    private static final String DISABLE_ACTION = "disable";
    private static final String ENABLE_ACTION = "enable";
    private static final String EMPTY = "";

    private static final Logger LOG = LoggerFactory.getLogger(AppUpgradeCommand.class);

    private final AppUpgradeHandler handler;

    @Inject
    public AppUpgradeCommand(AppUpgradeHandler handler){
        this.handler= handler;
    }

    /**
     * Returns arguments[1] when there are at least two arguments and "" otherwise, so handlers
     * must accept an empty package string. For example, {"enable"} gives "".
     */
    private static String getSecondArgument(String[] arguments) {
        if (arguments.length > ONE_VALUE)
            return arguments[FIRST_INDEX];

        return EMPTY;
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        LOG.debug("- begin - arguments: {}", Arrays.toString(args));

        if (args.length < ONE_VALUE) {
            LOG.error("Invalid number of parameters for {}", COMMAND_NAME);
            return ScriptResult.FAILED;
        }

        // An action other than the two known words leaves result false. For example, {"reset",
        // "a"} returns FAILED without calling the handler.
        boolean result = false;
        String action = args[ZERO_INDEX];
        String packages = getSecondArgument(args);

        if (DISABLE_ACTION.equals(action))
            result = handler.disable(packages);
        else if(ENABLE_ACTION.equals(action))
            result = handler.enable(packages);

        LOG.debug("- end - OK");
        return result ? ScriptResult.OK : ScriptResult.FAILED;
    }
}
