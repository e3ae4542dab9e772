/*
 * Script command that takes an action and a package name, and turns battery optimization off or on
 * for that package through the injected BatteryOptimizationController. Only the first two
 * arguments are read.
 */
package app.battery;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatteryOptimizeCommand implements CommandRunner {
    public static final String COMMAND_NAME = "batteryoptimize";

    private static final int MIN_ARG_COUNT = 2;
    private static final String ACTION_DISABLE = "disable";
    private static final String ACTION_ALLOW = "allow";

    private static final Logger LOG = LoggerFactory.getLogger(BatteryOptimizeCommand.class);

    private final BatteryOptimizationController controller;

    @Inject
    public BatteryOptimizeCommand(BatteryOptimizationController controller) {
        this.controller = controller;
    }

    @Override
    public ScriptResult execute(final String[] args) throws ShebangException {
        // Fewer than two arguments fails the script. Extra arguments are ignored.
        if (args.length < MIN_ARG_COUNT) {
            throw new ShebangException("Invalid arguments size");
        }

        String action = args[0];
        String target = args[1];

        LOG.debug("{} battery optimization for {}", action, target);

        // Action words match ignoring case, so "DISABLE" also works. Disabling optimization means
        // adding the package to the controller's whitelist.
        if (ACTION_DISABLE.equalsIgnoreCase(action)) {
            try {
                controller.addToWhitelist(target);
            } catch (BatteryOptimizationException e) {
                throw new ShebangException("failed to disable battery optimization for " + target, e);
            }
        } else if (ACTION_ALLOW.equalsIgnoreCase(action)) {
            controller.removeFromWhitelist(target);
        } else {
            // An unknown action is only logged, and the command still returns OK.
            LOG.debug("Unknown command: {}", action);
        }

        return ScriptResult.OK;
    }
}
