/*
 * Writes a plain-text system snapshot to system_info.txt in the log directory. The file holds a
 * timestamp header, then sorted key=value pairs from SnapshotStream, the path provider's virtual
 * folder tokens and the network connection states, each under a bracketed heading. The output path
 * is fixed in the constructor; collect rewrites the file and clear deletes it.
 */
package app.catalog.detection;

import app.netinfo.NetworkStateReceiverBase;
import app.storage2.PathProvider;
import app.util2.DateUtils2;
import app.util2.KeyValueStore;
import app.util2.StreamUtils;

import device.snapshot.SnapshotStream;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates device system snapshot and writes it into {@link #FILE_NAME} file.
 */
public class SystemInfoCollector extends LogCollector {
    private static final Logger LOG = LoggerFactory.getLogger(SystemInfoCollector.class);

    private static final String FILE_NAME = "system_info.txt";

    private final File snapshotFile;
    private final PathProvider environment;
    private final SnapshotStream infoProvider;
    private final NetworkStateReceiverBase networkInfo;

    @Inject
    public SystemInfoCollector(PathProvider environment, SnapshotStream infoProvider, NetworkStateReceiverBase networkInfo) {
        // getLogDir reads only its argument, so it works before the fields are assigned. The
        // target path is resolved once here and reused by collect and clear.
        this.snapshotFile = new File(getLogDir(environment), FILE_NAME);
        this.environment = environment;
        this.infoProvider = infoProvider;
        this.networkInfo = networkInfo;
    }

    @Override
    public void clear() {
        // Returns false, and so logs an error, when collect never produced the file.
        boolean d = snapshotFile.delete();
        if (!d) {
            LOG.error("Unable to clean up file {}", snapshotFile.getPath());
        }
    }

    @Override
    public void collect() {
        Writer out = null;
        try {
            // FileWriter truncates any earlier snapshot, so each collect replaces the whole file.
            out = new FileWriter(snapshotFile);
            out.append(String.format("System snapshot: %s %n%n", DateUtils2.getCurrentTimestamp()));

            out.append(String.format("%n[Snapshot]%n"));
            KeyValueStore snapshot = infoProvider.getItems();
            List<String> propStrList = new ArrayList<>();
            for (Map.Entry<String, Object> prop : snapshot.getMap().entrySet()) {
                propStrList.add(prop.getKey() + "=" + prop.getValue());
            }
            // Sorting the full key=value strings gives an order that does not depend on the map's
            // iteration order. Because '.' sorts before '=', a.b=1 comes before a=2.
            Collections.sort(propStrList);
            for (String propStr : propStrList) {
                out.append(propStr).append(String.format("%n"));
            }

            out.append(String.format("%n[Virtual folders]%n"));
            // Path tokens are written unsorted, in the map's own order, as name:path.
            for (Map.Entry<String, String> tokenEntry : environment.getPathTokens().entrySet()) {
                out.append(String.format("%s:%s%n", tokenEntry.getKey(), tokenEntry.getValue()));
            }

            out.append(String.format("%n[Network Interfaces]%n"));
            for (String state : networkInfo.getConnectionStates()) {
                out.append(state).append(String.format("%n"));
            }
            out.flush();
        } catch (IOException e) {
            // An I/O error part way through leaves the sections already written in the file.
            LOG.error("Exception in debug [{}]", FILE_NAME, e);
        } finally {
            // The writer is closed in finally, so the file handle is released when writing fails
            // as well.
            StreamUtils.closeQuietly(out);
        }
    }

    @Override
    public String getName2() {
        return "System";
    }

    @Override
    public List<String> getFileNames() {
        return Collections.singletonList(FILE_NAME);
    }
}
