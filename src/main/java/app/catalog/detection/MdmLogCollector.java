/*
 * Dumps logcat into a temporary file in the shared downloads folder, copies it into the log
 * directory under LOG_FILE_NAME, and then deletes the temporary dump. collect produces that copy,
 * clear removes it, and getFileNames reports the single name a caller should expect in the log
 * directory.
 */
package app.catalog.detection;

import android.content.Context;

import app.logcat.LogcatHelper;
import app.storage2.PathProvider;
import app.util2.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MdmLogCollector extends LogCollector {
    private static final Logger LOG = LoggerFactory.getLogger(MdmLogCollector.class);

    static final String LOG_FILE_NAME = "acmelog.txt";
    private final LogcatHelper logcat;

    private final PathProvider environment;

    private final String tempDir;

    @Inject
    public MdmLogCollector(Context context, PathProvider environment) {
        logcat = new LogcatHelper(context);
        this.environment = environment;
        // The temp directory is fixed when the collector is built, so a later change to the
        // downloads location is not picked up.
        this.tempDir = DownloadsPath.getDownloadsPath();
    }

    /*package*/ MdmLogCollector(LogcatHelper logcat, PathProvider environment, String tempDir) {
        this.logcat = logcat;
        this.environment = environment;
        this.tempDir = tempDir;
    }

    @Override
    public void clear() {
        // Only the copy in the log directory is removed; collect already removed the temp dump.
        String logFilePath = getLogDir(environment) + LOG_FILE_NAME;
        File file = new File(logFilePath);
        if (file.exists()) {
            if (!file.delete()) {
                LOG.warn("Failed to delete {}", logFilePath);
            }
        }
    }

    @Override
    public void collect() {
        // With the Context constructor, tempDir already ends in a slash, so appending the name
        // gives a path inside the Downloads folder.
        String logFilePath = tempDir + LOG_FILE_NAME;
        logcat.dumpToFile(logFilePath, LogcatHelper.DumpFlag.FLAG_RESET_BUFFER);
        LOG.debug("Temp MDM dump logfile path={}", logFilePath);

        // If the dump produced no file, nothing is copied, and any earlier copy stays in the log
        // directory until clear runs.
        if (hasLogFile(logFilePath)) {
            copyLog(logFilePath);
        }
        else {
            LOG.warn("MDM log file not found!");
        }
    }

    @Override
    public String getName2() {
        return "Logs";
    }

    @Override
    public List<String> getFileNames() {
        return Collections.singletonList(LOG_FILE_NAME);
    }

    /**
     * copy to logs dir, then remove the temp dump from the shared downloads folder
     */
    void copyLog(String logFilePath) {
        try {
            // The name is appended directly to the log directory string, so that string must end
            // with a separator for the copy to land inside the directory.
            StreamUtils.copyFileByPath(logFilePath, getLogDir(environment) + LOG_FILE_NAME);
            LOG.info("Copied MDM log in {}", getLogDir(environment));
        }
        catch (IOException err) {
            LOG.error("ailed copying log file, err={}", err);
        }
        // Deleted even when the copy failed, as the adb log's temp dump is.
        boolean deleted = new File(logFilePath).delete();
        LOG.info("clean up temp file: {}", deleted);
    }

    /**
     * This checks only that the file exists, so an empty dump still counts as present and gets
     * copied.
     */
    boolean hasLogFile(String logFilePath) {
        File tmpFile = new File(logFilePath);
        return tmpFile.exists();
    }
}
