package net.quaritor.mobicontrol.command;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import app.text.Joiner2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the shell commands on the current device.
 */
public class ShellCommandRunner implements CommandRunner {

    /**
     * Same value as ExecuteShellCmd.NAME.
     */
    public static final String NAME = "execute_shell";

    private static final Logger LOGGER = LoggerFactory.getLogger(ShellCommandRunner.class);
    private final app.control.CommandRunner commandRunnerService;

    @Inject
    public ShellCommandRunner(final app.control.CommandRunner commandService) {
        this.commandRunnerService = commandService;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        // An empty argument array fails; otherwise arguments are joined with single spaces, e.g.
        // {"echo", "hi"} becomes "echo hi".
        if (arguments.length > 0) {
            final boolean isRun = commandRunnerService.run(Joiner2.on(" ").join(arguments));
            return isRun ? ScriptResult.OK : ScriptResult.FAILED;
        }

        LOGGER.error("Not enough parameters for {}", NAME);
        return ScriptResult.FAILED;
    }
}
