package filecommands;

import com.google.inject.Inject;

import java.io.File;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * "mkdir DIRECTORY" ("md"): makes the directory with any missing parents; a directory that is
 * there already is fine.
 */
public class MakeDirectoryCommand implements CommandRunner {

    private static final Logger LOG = LoggerFactory.getLogger(MakeDirectoryCommand.class);

    @Inject
    public MakeDirectoryCommand() {
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        if (arguments.length < 1) {
            LOG.error("mkdir needs a directory");
            return ScriptResult.FAILED;
        }
        final File directory = new File(arguments[0]);
        if (directory.isDirectory() || directory.mkdirs()) {
            return ScriptResult.OK;
        }
        LOG.error("mkdir: {} could not be made", directory);
        return ScriptResult.FAILED;
    }
}
