/*
 * Runs insideagent script commands by passing their arguments to the injected ScriptRunner. An
 * empty argument array fails at once with FAILED; otherwise all the arguments become one
 * ScriptCommandDescriptor and the runner's result is returned unchanged.
 */
package agent.messaging;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptCommandMarker;
import app.script.ScriptCommandDescriptor;
import app.script.ScriptResult;
import app.script.ScriptRunner;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script command handler for managing COPE commands.
 * Implements the CommandRunner interface for the "insideagent" command type.
 * Validates arguments and executes commands via ScriptRunner if valid.
 */

@ScriptCommandMarker
public class InsideAgentScriptCommand implements CommandRunner {
    private static final Logger logger = LoggerFactory.getLogger(InsideAgentScriptCommand.class);
    /**
     * Command type name that identifies this handler.
     */
    public static final String INSIDE_AGENT_TYPE = "insideagent";
    private final ScriptRunner scriptExecutor;

    @Inject
    public InsideAgentScriptCommand(final ScriptRunner scriptExecutor) {
        this.scriptExecutor = scriptExecutor;
    }
    @Override
    public ScriptResult execute(final String[] arguments) {
        if (arguments.length == 0) {
            logger.error("Missing arguments for script command");
            return ScriptResult.FAILED;
        }

        logger.debug("Script command for inside agent: {}", Arrays.toString(arguments));
        // Arguments keep their order in the descriptor; for example ["a", "b"] becomes the list a,
        // b.
        final  ScriptCommandDescriptor descriptor = new ScriptCommandDescriptor(Arrays.asList(arguments));
        return scriptExecutor.run(descriptor);
    }
}
