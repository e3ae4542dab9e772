package filecommands;

import com.google.inject.Inject;

import java.io.File;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * "del FILE...": deletes each named file; fails when a name is no file or is not deleted (the
 * others are deleted all the same).
 */
public class DeleteFileCommand implements CommandRunner {

    private static final Logger LOG = LoggerFactory.getLogger(DeleteFileCommand.class);

    @Inject
    public DeleteFileCommand() {
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        if (arguments.length < 1) {
            LOG.error("del needs a file");
            return ScriptResult.FAILED;
        }
        ScriptResult result = ScriptResult.OK;
        for (String name : arguments) {
            final File file = new File(name);
            if (!file.isFile() || !file.delete()) {
                LOG.error("del: {} is no file or could not be deleted", file);
                result = ScriptResult.FAILED;
            }
        }
        return result;
    }
}
