package filecommands;

import com.google.inject.Inject;

import java.io.File;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.storage2.FilePermissionsApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * "__chmod MODE FILE": sets the file's mode to MODE, given in octal as chmod takes it (e.g. 644).
 */
public class ChmodCommand implements CommandRunner {

    private static final Logger LOG = LoggerFactory.getLogger(ChmodCommand.class);

    private final FilePermissionsApi filePermissions;

    @Inject
    public ChmodCommand(FilePermissionsApi filePermissions) {
        this.filePermissions = filePermissions;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        if (arguments.length < 2) {
            LOG.error("chmod needs a mode and a file");
            return ScriptResult.FAILED;
        }
        final int mode;
        try {
            mode = Integer.parseInt(arguments[0], 8);
        } catch (NumberFormatException e) {
            LOG.error("chmod: {} is no octal mode", arguments[0]);
            return ScriptResult.FAILED;
        }
        final File file = new File(arguments[1]);
        if (!file.exists()) {
            LOG.error("chmod: {} is missing", file);
            return ScriptResult.FAILED;
        }
        if (filePermissions.chmod(file, mode)) {
            return ScriptResult.OK;
        }
        LOG.error("chmod: the mode of {} could not be set", file);
        return ScriptResult.FAILED;
    }
}
