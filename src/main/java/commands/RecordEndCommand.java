/*
 * Stores a record in RecordStore whose key is the first argument and whose value is the last
 * argument.
 */
package commands;

import app.script.CommandRunner;
import app.script.RecordStore;
import app.script.ScriptResult;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecordEndCommand implements CommandRunner {
    private static final int MIN_ARGS = 2;
    private static final int FIRST_INDEX = 0;
    public static final String COMMAND_NAME = "record_end";
    private static final Logger LOG = LoggerFactory.getLogger(RecordEndCommand.class);
    private final RecordStore storage;

    @Inject
    public RecordEndCommand(RecordStore storage) {
        this.storage = storage;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        // At least a key and a value are needed, so {"k"} fails.
        if (arguments.length < MIN_ARGS) {
            LOG.error("Command {} failed", COMMAND_NAME);
            return ScriptResult.FAILED;
        }

        String key = firstArgumentOf(arguments);
        // Middle arguments are ignored: {"a", "b", "c"} saves key "a" with value "c".
        String value = lastArgumentOf(arguments);

        storage.saveRecord(key, value);

        LOG.debug("Record {} saved", key);

        return ScriptResult.OK;
    }

    private String lastArgumentOf(String[] arguments) {
        return arguments[arguments.length - 1];
    }

    private String firstArgumentOf(String[] arguments) {
        return arguments[FIRST_INDEX];
    }

}
