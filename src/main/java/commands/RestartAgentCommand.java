/*
 * Script command that restarts the agent. It restarts at once when the first argument is
 * --immediately in any case, and otherwise requests a restart for later. Both paths report
 * OK_NEEDS_RESTART.
 */
package commands;

import com.google.inject.Inject;

import app.agent.AgentRestarter;
import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestartAgentCommand implements CommandRunner {

    public static final String COMMAND_NAME = "restartagent";

    private static final String IMMEDIATE_FLAG = "--immediately";

    private static final Logger LOG = LoggerFactory.getLogger(RestartAgentCommand.class);

    private final AgentRestarter agent;

    @Inject
    public RestartAgentCommand(AgentRestarter agent) {
        this.agent = agent;
    }

    @Override
    public ScriptResult execute(String[] params) {
        // Only the first argument is checked and any others are ignored; an empty array takes the
        // deferred path.
        if (params.length >= 1 && IMMEDIATE_FLAG.equalsIgnoreCase(params[0])) {
            LOG.info("Terminating process now...");
            agent.restartAgent();
        } else {
            LOG.info("Scheduling restart of agent for when we're idle.");
            agent.requestRestart();
        }

        return ScriptResult.OK_NEEDS_RESTART;
    }

}
