/*
 * Captures the device logcat into the shared downloads folder, then moves that dump into the
 * collector's log directory as adb.log. When a rename is not possible it falls back to copying and
 * deleting. Only collect is overridden here, and it logs rather than throws on every failure path.
 */
package app.catalog.detection;

import android.content.Context;

import app.logcat.LogcatHelper;
import app.storage2.PathProvider;
import app.util2.StreamUtils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdbLogCollector extends LogcatCollector {

    private static final Logger LOG = LoggerFactory.getLogger(AdbLogCollector.class);

    private final PathProvider environment2;

    private final LogcatHelper logcat;

    @Inject
    public AdbLogCollector(Context context, PathProvider environment2) {
        super(environment2);
        this.environment2 = environment2;
        logcat = new LogcatHelper(context);
    }

    @Override
    public void collect() {
        // dump logcat into a temporary file
        String tmpDirPath = DownloadsPath.getDownloadsPath();
        String adbLogFilePath = tmpDirPath + "adb.log";
        // The filter is set just before each dump: -v threadtime adds thread ids and timestamps to
        // each line, and *:V keeps every tag at verbose level.
        logcat.setFilter("-v threadtime *:V");
        logcat.dumpToFile(adbLogFilePath, LogcatHelper.DumpFlag.FLAG_RESET_BUFFER);
        LOG.debug("Temp Acme dump logfile path={}", adbLogFilePath);

        // move it to log dir
        File tmpFile = new File(adbLogFilePath);
        // getLogDir returns the path provider's temp directory string, and the file name is
        // appended to it with no separator in between.
        File destFile = new File(getLogDir(environment2) + "adb.log");
        if (tmpFile.exists()) {
            // renameTo returns false rather than throwing, for example when source and target sit
            // on different filesystems. Only then is the copy fallback used, and a successful
            // rename leaves no temp file to delete.
            boolean moved = tmpFile.renameTo(destFile);
            if (!moved) {
                try {
                    StreamUtils.copyFile(tmpFile, destFile);
                    moved = true;
                }
                catch (IOException e) {
                    LOG.warn("failed to copy file", e);
                }

                // The temporary dump is removed whether or not the copy worked, so after a failed
                // copy the dump is gone and moved is logged as false.
                boolean deleted = tmpFile.delete();
                LOG.info("clean up temp file: {}", deleted);
            }
            LOG.info("Moved Acme adb log, result: {}", moved);
        }
        else {
            LOG.warn("Acme adb log file not found!");
        }
    }
}
