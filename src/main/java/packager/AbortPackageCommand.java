package packager;

import app.script.CommandRunner;
import app.script.ScriptResult;

/**
 * Abort package command.
 */
public class AbortPackageCommand implements CommandRunner {
    public static final String ABORT_COMMAND = "abortpkg";

    /**
     * Ignores its arguments and always reports the script as aborted.
     */
    @Override
    public ScriptResult execute(final String... args) {
        return ScriptResult.ABORTED;
    }
}
