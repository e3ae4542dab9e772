/*
 * Dispatches an "apply" command to a sub-command chosen by its first argument. The injected map
 * links each supported name to an ArgumentHandler, and the handler receives every argument after
 * the name. Before a handler runs, the manager is switched out of admin mode if it is in it. A
 * name missing from the map is still passed to the fallback reporter with its arguments, but the
 * result is FAILED. A handler's CommandException is logged and also turns into FAILED.
 */
package commands;

import app.script.CommandRunner;
import app.script.ScriptResult;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Map;

import net.quaritor.mobicontrol.admin.AdminModeManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplyCommand implements CommandRunner {
    public static final String COMMAND_NAME = "apply";
    private static final int MIN_ARGS = 1;
    private static final Logger LOG = LoggerFactory.getLogger(ApplyCommand.class);

    private final AdminModeManager adminModeManager;
    /**
     * Keyed by sub-command name; execute checks containsKey before runCommand calls get, so get
     * never sees an unknown name here.
     */
    private final Map<String, ArgumentHandler> commandsByName;
    private final ApplyReporter fallback;

    @Inject
    public ApplyCommand(AdminModeManager adminModeManager, @ParameterQualifier
                        Map<String, ArgumentHandler> commandsByName, ApplyReporter fallback) {
        this.adminModeManager = adminModeManager;
        this.commandsByName = commandsByName;
        this.fallback = fallback;
    }

    /**
     * Leaves admin mode before dispatching, so the handler always runs in user mode.
     */
    private ScriptResult runCommand(String commandName, String[] args) {
        try {
            if (adminModeManager.isAdminMode()) {
                adminModeManager.enterUserMode();
            }
            return commandsByName.get(commandName).apply(args);
        } catch (CommandException e) {
            LOG.error("Failed executing {} command for {}, err={}",
                    COMMAND_NAME, commandName, e);
            return ScriptResult.FAILED;
        }
    }

    /**
     * Needs at least one element: {"wifi", "a", "b"} becomes {"a", "b"}, and {"wifi"} becomes an
     * empty array. With an empty input the new length would be -1, which execute prevents through
     * MIN_ARGS.
     */
    private static String[] argumentsWithoutFirst(String[] arguments) {
        String[] newArray = new String[arguments.length - 1];
        System.arraycopy(arguments, 1, newArray, 0, newArray.length);
        return newArray;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        LOG.debug("Received 'apply' command: {}", Arrays.toString(arguments));

        // An empty array fails here, before argumentsWithoutFirst could be given it.
        if (arguments.length < MIN_ARGS) {
            LOG.error("Not enough parameters for {} command", COMMAND_NAME);
            return ScriptResult.FAILED;
        }

        String commandName = arguments[0];
        String[] args = argumentsWithoutFirst(arguments);

        if (commandsByName.containsKey(commandName)) {
            return runCommand(commandName, args);
        } else {
            // Unsupported argument: still hand it to the fallback reporter
            LOG.error("{} argument '{}' is not supported", COMMAND_NAME, commandName);
            fallback.apply(commandName, args);
            return ScriptResult.FAILED;
        }
    }
}
