/*
 * Gets a debug report zip from another component and places it in the log folder. collect first
 * asks CopeService for the report through setEnabled. It then blocks on a static lock until
 * onFileTransfer sees a COPE_FILE_TRANSFER message whose file name matches ZIP_NAME, or until the
 * wait times out. Either way it then calls moveFile. The debugReportReady flag is guarded by the
 * lock and links the waiting thread with the message thread. Because collect blocks,
 * onFileTransfer must be delivered on a different thread, or it can only arrive after the timeout.
 */
package app.catalog.detection;

import afw.cope.CopeService;
import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.storage2.PathProvider;
import app.util2.StreamUtils;
import app.util2.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class CopeDebugReportCollector extends LogCollector {
    private static final Logger logger = LoggerFactory.getLogger(CopeDebugReportCollector.class);
    /**
     * Length of each wait on the lock, and the point after which the loop stops waiting.
     */
    private static final long waitTimeoutMs = 3000L;
    /**
     * Static, so it is shared by every instance; notifyReady on any instance wakes all waiters.
     */
    private static final Object lock = new Object();
    public static final String ZIP_NAME = "CopeMCDebugReportManagedProfileAgent.zip";

    private final File zipFile;
    private final PathProvider environment;
    private final CopeService requester;
    /**
     * Written only while holding lock, so waits and notifications see a consistent value.
     */
    private boolean debugReportReady;

    @Inject
    public CopeDebugReportCollector(PathProvider environment, CopeService requester) {
        this.zipFile = new File(getLogDir(environment), ZIP_NAME);
        this.environment = environment;
        this.requester = requester;
    }

    /**
     * Copies the file, then deletes the source in finally, so the source is removed even when the
     * copy throws. Equal paths and a target folder that cannot be created both return early and
     * leave the source in place.
     */
    private static void moveFile(File source, File target) {
        if (source.equals(target)) {
            return;
        }

        if (!target.getParentFile().exists() && !target.getParentFile().mkdirs()) {
            logger.error("Unable to create target folder {}", target.getParentFile());
            return;
        }

        try {
            StreamUtils.copyFile(source, target);
        } catch (IOException e) {
            logger.error("Unable to copy file {}", source.getPath(), e);
        } finally {
            if (!source.delete()) {
                logger.error("Unable to delete source file {}", source.getPath());
            }
        }
    }

    @Override
    public void clear() {
        if (!zipFile.delete()) {
            logger.error("Unable to clean up file {}", zipFile.getPath());
        }
    }

    @Override
    public void collect() {
        // A false result aborts before any waiting, so no report file is moved.
        if (!requester.setEnabled(isEnabled())) {
            logger.error("Unable to request Inside Agent debug report");
            return;
        }

        // wait until the file transfer notification arrives or the timeout expires
        synchronized (lock) {
            // Reset before waiting so a notification left over from an earlier collect does not
            // end this wait at once.
            debugReportReady = false;
            long beginTime = System.currentTimeMillis();
            // The loop re-checks the elapsed time after each wakeup, so a spurious wakeup does not
            // end the wait. Each wait is a full 3000 ms, so a wakeup at 2000 ms starts another
            // wait and the total can approach 5000 ms.
            while (!debugReportReady && (System.currentTimeMillis() - beginTime) < waitTimeoutMs) {
                try {
                    lock.wait(waitTimeoutMs);
                } catch (InterruptedException e) {
                    // The interrupt is only logged and the loop goes on, so an interrupt does not
                    // cut the timeout short.
                    logger.info("WAIT_LOCK interrupted", e);
                }
            }
        }

        // Built from the same directory and name as zipFile. When getLogDir returns the same path
        // both times, moveFile's equality check returns without copying.
        File logFile = new File(getLogDir(environment), ZIP_NAME);
        moveFile(logFile, zipFile);
    }

    @Override
    public String getName2() {
        return "COPE";
    }

    @Override
    public List<String> getFileNames() {
        return Collections.singletonList(ZIP_NAME);
    }

    /**
     * Package-private hook that sets the flag and wakes every thread waiting in collect.
     */
    void notifyReady() {
        synchronized (lock) {
            debugReportReady = true;
            lock.notifyAll();
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.COPE_FILE_TRANSFER"))
    public void onFileTransfer(Message2 message) {
        String fullFileName = message.getExtras().getString("file_name", "");
        // Only the last path segment is compared. For example,
        // "/any/dir/CopeMCDebugReportManagedProfileAgent.zip" matches, while an empty or missing
        // file_name does not.
        if (StringUtils.isNotEmpty(fullFileName) && ZIP_NAME.equals(new File(fullFileName).getName())) {
            notifyReady();
        }
    }
}
