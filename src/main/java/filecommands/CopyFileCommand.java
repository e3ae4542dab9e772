package filecommands;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * "copy SOURCE TARGET": copies a file; a target that is a directory receives the file under its
 * own name, an existing target file is replaced.
 */
public class CopyFileCommand implements CommandRunner {

    private static final Logger LOG = LoggerFactory.getLogger(CopyFileCommand.class);

    @Inject
    public CopyFileCommand() {
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        if (arguments.length < 2) {
            LOG.error("copy needs a source and a target file");
            return ScriptResult.FAILED;
        }
        final File source = new File(arguments[0]);
        File target = new File(arguments[1]);
        if (!source.isFile()) {
            LOG.error("copy: no file {}", source);
            return ScriptResult.FAILED;
        }
        if (target.isDirectory()) {
            target = new File(target, source.getName());
        }
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return ScriptResult.OK;
        } catch (IOException e) {
            LOG.error("copy {} to {} failed", source, target, e);
            return ScriptResult.FAILED;
        }
    }
}
