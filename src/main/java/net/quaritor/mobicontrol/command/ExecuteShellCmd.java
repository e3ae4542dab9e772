package net.quaritor.mobicontrol.command;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import app.text.Joiner2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the command through PrivilegedCommandService rather than a local shell.
 */
public class ExecuteShellCmd implements CommandRunner {

    public static final String NAME = "execute_shell";

    private static final Logger LOGGER = LoggerFactory.getLogger(ExecuteShellCmd.class);

    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

    private final PrivilegedCommandService privilegedCommandService;

    @Inject
    public ExecuteShellCmd(final PrivilegedCommandService privilegedCommandService) {
        this.privilegedCommandService = privilegedCommandService;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        // An empty argument array fails without calling the service.
        if (arguments.length < ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("Not enough parameters for {}", NAME);
            return ScriptResult.FAILED;
        }
        // Arguments are joined with single spaces, e.g. {"ls", "-l", "/sdcard"} becomes "ls -l
        // /sdcard"; any quoting between arguments is lost.
        final boolean isExecuted = this.privilegedCommandService.execute(Joiner2.on(" ").join(arguments));

        return isExecuted ? ScriptResult.OK : ScriptResult.FAILED;
    }
}
