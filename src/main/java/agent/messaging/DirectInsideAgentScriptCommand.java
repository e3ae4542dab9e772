package agent.messaging;

import com.google.inject.Inject;

import app.script.ScriptCommandMarker;
import app.script.ScriptResult;
import app.script.ScriptRunner;
import app.script.ShebangException;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import afw.cope.CopeService;

/**
 * Script command handler for managing COPE commands.
 * Extends InsideAgentScriptCommand and passes the commands
 * directly to the inside agent via the CopeService service.
 */

@ScriptCommandMarker
public class DirectInsideAgentScriptCommand extends InsideAgentScriptCommand {

    private static final Logger logger = LoggerFactory.getLogger(DirectInsideAgentScriptCommand.class);
    private final CopeService copeCommandService;

    /**
     * Constructs a DirectInsideAgentScriptCommand instance.
     *
     * @param scriptRunner Executes generic script commands, passed to parent class InsideAgentScriptCommand.
     * @param copeCommandService Receives the commands for the inside agent.
     */
    @Inject
    public DirectInsideAgentScriptCommand(final ScriptRunner scriptRunner, final CopeService copeCommandService) {
        // The runner is only held by the parent; this override never calls it.
        super(scriptRunner);
        this.copeCommandService = copeCommandService;
    }

    /**
     * Executes script commands intended for the inside agent.
     *
     * @param arguments Command arguments. If empty, logs an error and returns FAILED.
     *                  Otherwise the arguments are passed to the inside service.
     * @return ScriptResult.OK if the command was passed on; ScriptResult.FAILED if arguments are missing or sending fails.
     */
    @Override
    public ScriptResult execute(final String[] arguments) {
        // An empty array fails before the COPE service is called; a null array throws
        // NullPointerException.
        if (arguments.length == 0) {
            logger.error("Missing arguments for script command");
            return ScriptResult.FAILED;
        }
        logger.debug("Script command for inside agent: {}", Arrays.toString(arguments));

        try {
            // Unlike the parent, the arguments go to installApps instead of the ScriptRunner. Only
            // ShebangException maps to FAILED, and other exceptions propagate to the caller.
            copeCommandService.installApps(arguments);
            return ScriptResult.OK;
        } catch (final ShebangException  exception) {
            // This failure is logged at debug level only, although the result is FAILED.
            logger.debug("Failed to send script command to COPE agent", exception);
            return ScriptResult.FAILED;
        }
    }
}
