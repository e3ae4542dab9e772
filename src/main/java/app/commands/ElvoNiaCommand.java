/*
 * Runs a script command that takes one argument and toggles whether the injected tag is on the
 * battery-optimization controller's whitelist. An argument of "1" adds the tag and logs that doze
 * is being disabled; any other value removes it. Too few arguments or a failed add surfaces as
 * ShebangException; otherwise the result is OK.
 */
package app.commands;

import com.google.inject.Inject;

import app.agent.QualifierAnnotation;
import app.battery.BatteryOptimizationController;
import app.battery.BatteryOptimizationException;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command to enable and disable doze mode
 */
public class ElvoNiaCommand implements CommandRunner {
    public static final String COMMAND_NAME = "elm_awaken";
    private static final int MIN_ARG_COUNT = 1;
    private static final String ENABLE_ARG = "1";
    private static final Logger LOG = LoggerFactory.getLogger(ElvoNiaCommand.class);

    private final BatteryOptimizationController dozeController;
    private final String tag;

    @Inject
    public ElvoNiaCommand(final BatteryOptimizationController dozeController, @QualifierAnnotation final String tag) {
        this.dozeController = dozeController;
        this.tag = tag;
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        // Only the first argument is read, so extra arguments are ignored, while an empty array
        // fails before the controller is touched.
        if (args.length < MIN_ARG_COUNT) {
            throw new ShebangException("Invalid arguments size");
        }

        // This is an exact string match, so "0", "true" or " 1" all fall to the removal branch.
        // Only the add sits in the try block, and its BatteryOptimizationException is rethrown
        // with the cause kept.
        if (ENABLE_ARG.equals(args[0])) {
            LOG.debug("Disabling Doze mode");
            try {
                dozeController.addToWhitelist(tag);
            } catch (BatteryOptimizationException e) {
                throw new ShebangException("failed to disable doze mode", e);
            }
        } else {
            LOG.debug("Enabling Doze mode");
            dozeController.removeFromWhitelist(tag);
        }

        return ScriptResult.OK;
    }
}
