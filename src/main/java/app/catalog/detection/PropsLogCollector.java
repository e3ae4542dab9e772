/*
 * Saves the output of getprop into props.log in the log directory through CommandOutputWriter, and
 * deletes that file on clear.
 */
package app.catalog.detection;

import app.storage2.PathProvider;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropsLogCollector extends LogCollector {
    private static final Logger LOG = LoggerFactory.getLogger(PropsLogCollector.class);

    private static final String PROPS_FILE_NAME = "props.log";
    private static final String GETPROP_COMMAND = "sh -c getprop";

    private final PathProvider environment;

    @Inject
    public PropsLogCollector(PathProvider environment) {
        this.environment = environment;
    }

    @Override
    public void clear() {
        // collect writes to the concatenated path, so this File(parent, child) path names the same
        // file when the directory string ends with a separator.
        File file = new File(getLogDir(environment), PROPS_FILE_NAME);
        // File.delete returns false both when deletion fails and when props.log was never written,
        // so clearing before any collect also logs this error.
        boolean b = file.delete();
        if (!b) {
            LOG.error("props.log was not deleted");
        }
    }

    @Override
    public void collect() {
        LOG.debug("Running the command {} and dumping the result to {}", GETPROP_COMMAND, PROPS_FILE_NAME);
        String filePath = getLogDir(environment) + PROPS_FILE_NAME;

        // The writer logs any failure itself, so collect never throws.
        CommandOutputWriter.execToFile(GETPROP_COMMAND, filePath);
    }

    @Override
    public String getName2() {
        return "System";
    }

    @Override
    public List<String> getFileNames() {
        return Collections.singletonList(PROPS_FILE_NAME);
    }
}
