/*
 * Accepts the record-start command when it has at least one argument and does nothing else. It
 * returns FAILED only for an empty argument array.
 */
package commands;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecordStartCommand implements CommandRunner {
    private static final int MIN_ARGS = 1;
    public static final String COMMAND_NAME = "record_start";
    private static final Logger LOG = LoggerFactory.getLogger(RecordStartCommand.class);

    @Override
    public ScriptResult execute(String[] arguments) {
        if (arguments.length < MIN_ARGS) {
            LOG.error("Command {} failed", COMMAND_NAME);
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }

}
