/*
 * Runs as a script command that reads one action word and tells the icon listener to hide or show
 * the system tray icon.
 */
package commands;

import com.google.inject.Inject;

import app.agent.IconStateListener;
import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Agent icon command will allow agent to hide or show the system tray icon.
 */
public class AgentIconCommand implements CommandRunner {

    /**
     * Command name.
     */
    public static final String NAME = "__agenticon";

    /**
     * Index of the action word. Any arguments after the first are ignored.
     */
    private static final int UNUSED_ZERO = 0;
    private static final String HIDE = "hide";
    private static final String SHOW = "show";
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentIconCommand.class);
    private static final int ARG_COUNT = 1;

    private final IconStateListener iconManager;

    @Inject
    public AgentIconCommand(final IconStateListener iconManager) {
        this.iconManager = iconManager;
    }

    @Override
    public ScriptResult execute(final String[] args) {

        if (args.length < ARG_COUNT) {
            LOGGER.error("not enough arguments");
            return ScriptResult.FAILED;
        }

        final String action = args[UNUSED_ZERO];
        // The match ignores case, so "HIDE" and "Show" work as well.
        if (HIDE.equalsIgnoreCase(action)) {
            iconManager.hideIcon();
        } else if (SHOW.equalsIgnoreCase(action)) {
            iconManager.showIcon();
        } else {
            // An unknown action is only logged. The method still falls through and returns OK, so
            // only an empty argument array yields FAILED.
            LOGGER.error("Unrecognized command: {}", action);
        }

        return ScriptResult.OK;
    }
}
