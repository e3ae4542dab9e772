package filecommands;

import com.google.inject.Inject;

import java.io.File;
import java.nio.file.Files;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * "rmdir DIRECTORY" ("rd"): removes the directory with everything in it; fails when the name is
 * no directory or something in it stays.
 */
public class RemoveDirectoryCommand implements CommandRunner {

    private static final Logger LOG = LoggerFactory.getLogger(RemoveDirectoryCommand.class);

    @Inject
    public RemoveDirectoryCommand() {
    }

    private static boolean remove(File file) {
        final File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                remove(child);
            }
        }
        return file.delete();
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        if (arguments.length < 1) {
            LOG.error("rmdir needs a directory");
            return ScriptResult.FAILED;
        }
        final File directory = new File(arguments[0]);
        if (directory.isDirectory() && remove(directory)) {
            return ScriptResult.OK;
        }
        LOG.error("rmdir: {} is no directory or could not be removed", directory);
        return ScriptResult.FAILED;
    }
}
