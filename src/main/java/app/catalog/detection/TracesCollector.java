/*
 * Copies the system ANR traces file into sys_traces.txt in the log directory when that file
 * exists, and deletes the copy on clear. The target path is computed once, in the constructor,
 * from the path provider.
 */
package app.catalog.detection;

import app.storage2.PathProvider;
import app.util2.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects traces information from /data/anr/traces.txt file and puts it into {@link #FILE_NAME}.
 */
public class TracesCollector extends LogCollector {
    private static final Logger LOG = LoggerFactory.getLogger(TracesCollector.class);

    private static final String FILE_NAME = "sys_traces.txt";

    private final File tracesFile;

    @Inject
    public TracesCollector(PathProvider environment) {
        // File(parent, child) inserts the separator itself, so the log directory string needs no
        // trailing slash here.
        this.tracesFile = new File(getLogDir(environment), FILE_NAME);
    }

    private void copyAnrTraces() throws IOException {
        File tracesFileSource = new File("/data/anr/traces.txt");
        // When there are no traces, nothing is written or logged, and a later clear then reports
        // an error because there is no file to delete.
        if (tracesFileSource.exists()) {
            StreamUtils.copyFile(tracesFileSource, tracesFile);
        }
    }

    @Override
    public void clear() {
        boolean d = tracesFile.delete();
        if (!d) {
            LOG.error("Unable to clean up file {}", tracesFile.getPath());
        }
    }

    @Override
    public void collect() {
        // Copy errors are logged rather than thrown, so a failed copy does not interrupt the
        // caller.
        try {
            copyAnrTraces();
        } catch (IOException e) {
            LOG.error("Exception getting {}", FILE_NAME, e);
        }
    }

    @Override
    public String getName2() {
        return "Logs";
    }

    @Override
    public List<String> getFileNames() {
        return Collections.singletonList(FILE_NAME);
    }
}
