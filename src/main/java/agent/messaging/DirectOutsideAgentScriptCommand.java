package agent.messaging;

import com.google.inject.Inject;

import app.script.ScriptResult;
import app.script.ScriptRunner;

import afw.cope.CopeAgent;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script command handler for managing COPE commands.
 * Extends {@link OutsideAgentScriptCommand} and passes the commands
 * directly to the outside agent via the CopeAgent service.
 */

public class DirectOutsideAgentScriptCommand extends OutsideAgentScriptCommand {
    private static final Logger logger = LoggerFactory.getLogger(DirectOutsideAgentScriptCommand.class);
    private final CopeAgent outsideCommandService;

    /**
     * Constructs a DirectOutsideAgentScriptCommand instance.
     *
     * @param scriptRunner Executes generic script commands, passed to parent class OutsideAgentScriptCommand.
     * @param outsideCommandService Receives the commands for the outside agent.
     */
    @Inject
    public DirectOutsideAgentScriptCommand(final ScriptRunner scriptRunner, final CopeAgent outsideCommandService) {
        // The runner is only held by the parent; this override never calls it.
        super(scriptRunner);
        this.outsideCommandService = outsideCommandService;
    }

    /**
     * Executes script commands intended for the outside agent.
     *
     * @param arguments Command arguments. If empty, logs an error and returns FAILED.
     *                  Otherwise the arguments are passed to the outside service.
     */
    @Override
    public ScriptResult execute(final String[] arguments) {
        // An empty array fails before the COPE agent is called; a null array throws
        // NullPointerException here.
        if (arguments.length == 0) {
            logger.error("Missing arguments for script command");
            return ScriptResult.FAILED;
        }
        logger.debug("Script command for outside agent: {}", Arrays.toString(arguments));
        // Unlike the parent, the arguments go to uninstallApps instead of the ScriptRunner. OK is
        // returned whenever this call returns, and exceptions propagate.
        outsideCommandService.uninstallApps(arguments);
        return ScriptResult.OK;
    }
}
