/*
 * Handles a boolean request for a debug report. It asks the app debug report service to write a
 * filtered report zip into the temp directory, and passes along a task that copies that zip to the
 * device owner side through FileStreamCopier. The boolean selects a full report and is passed on
 * unchanged.
 */
package agent.messaging;

import com.google.inject.Inject;

import java.io.IOException;

import app.storage2.PathProvider;

import afw.cope.CopeAgent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugReportManager implements BooleanCallback {
    private static final Logger logger = LoggerFactory.getLogger(DebugReportManager.class);
    /**
     * Prepended to the zip name to form the destination name used on the device owner side.
     */
    private static final String tempDirPrefix = "%tmp%\\";

    private final PathProvider pathProvider;
    private final app.debugreport.DebugReportManager debugReportService;
    private final CopeAgent deviceOwner;

    @Inject
    public DebugReportManager(final PathProvider pathProvider,
                             final app.debugreport.DebugReportManager debugReportService,
                             final CopeAgent deviceOwner) {
        this.pathProvider = pathProvider;
        this.debugReportService = debugReportService;
        this.deviceOwner = deviceOwner;
    }

    @Override
    public void onBooleanResult(boolean isFullDebugReport) {
        // Plain concatenation, so any path separator must already end the getTmpDirectory value;
        // ZipCopyTask reuses the same path as its copy source.
        final String zipFilePath = pathProvider.getTmpDirectory() + "CopeMCDebugReportManagedProfileAgent.zip";
        debugReportService.dumpReportFiltered(zipFilePath, isFullDebugReport,
                f -> true, new ZipCopyTask(zipFilePath));
    }

    private class ZipCopyTask implements Runnable {
        private final String zipFilePath;

        ZipCopyTask(final String zipFilePath) {
            this.zipFilePath = zipFilePath;
        }

        @Override
        public void run() {
            try {
                // Copy failures are only logged; nothing is retried or reported back.
                FileStreamCopier.copyFileToPipe(deviceOwner, zipFilePath, tempDirPrefix + "CopeMCDebugReportManagedProfileAgent.zip");
            } catch (IOException e) {
                logger.error("Error coping file", e);
            }
        }
    }
}
