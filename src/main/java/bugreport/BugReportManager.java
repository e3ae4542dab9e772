/*
 * Coordinates device bug reports. It asks the device policy service for a new report. Once a
 * report's URI and SHA-256 hash arrive, it submits a ReportPreparer to the injected executor,
 * which copies the report into the logs directory. Only the latest preparation task is tracked,
 * and start and cancel both cancel it first. Cancelling, a failure, an unavailable report and an
 * accepted new request all delete the file at the fixed report path, so a stale copy is not kept.
 */
package bugreport;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

import com.google.inject.Inject;

import android.util.Pair;

import java.io.File;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import executors.ExecutorQualifier;
import app.storage2.PathProvider;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BugReportManager {

    /**
     * Final name of the prepared report; ReportPreparer renames its copy to this, and
     * deletePreviousReport removes the file of this name in the logs directory.
     */
    public static final String reportFileName = "bugreport.log.zip";

    private static final Logger log = LoggerFactory.getLogger(BugReportManager.class);

    private final PathProvider storage;
    private final Context context;
    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    private final ExecutorService executor;

    /**
     * Future of the last submitted preparation task, or empty; only cancelPending clears it, so it
     * still holds a finished task until the next start or cancel.
     */
    private Optional<Future<String>> pendingTask = Optional.empty();

    @Inject
    BugReportManager(PathProvider storage,
                     Context context,
                     DevicePolicyManager devicePolicyManager,
                     @Admin ComponentName adminComponent,
                     @ExecutorQualifier ExecutorService executor) {
        this.storage = storage;
        this.context = context;
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.executor = executor;
    }

    /**
     * cancel(true) interrupts the worker thread, which ReportPreparer notices by checking the
     * thread's interrupted flag between its steps; the future is then forgotten.
     */
    private void cancelPending() {
        if (pendingTask.isPresent()) {
            pendingTask.get().cancel(true);
            pendingTask = Optional.empty();
        }
    }

    /**
     * Each task gets a fresh FileDescriptorHolder, so every preparation opens and closes its own
     * descriptor.
     */
    private ReportPreparer createTask(Uri uri, String sha256) {
        return new ReportPreparer(
                context,
                storage,
                reportFileName,
                new Pair<>(uri, sha256),
                new FileDescriptorHolder()
        );
    }

    /**
     * File.delete also returns false when no file exists, so the error line is logged as well when
     * there was no earlier report.
     */
    private void deletePreviousReport() {
        File previousReportFile = new File(reportFilePath(storage));

        if (previousReportFile.delete()) {
            log.info("Previous bug report file is deleted successfully.");
        } else {
            log.error("Previous bug report file is still available.");
        }
    }

    private static String reportFilePath(PathProvider storage) {
        return storage.getLogsDirectory() + File.separator + reportFileName;
    }

    public void cancel() {
        cancelPending();
        deletePreviousReport();
        log.info("Bug report creation is canceled.");
    }

    public void onCompletionFailed() {
        deletePreviousReport();
        log.info("The bug report completion failed.");
    }

    public void onReportUnavailable() {
        deletePreviousReport();
        log.info("The bug report has been created but is no longer available for collection.");
    }

    /**
     * requestBugreport returns false when the system refuses the request; only an accepted request
     * deletes the old file. A SecurityException from the call is logged and not rethrown.
     */
    public void requestReport() {
        try {
            if (devicePolicyManager.requestBugreport(adminComponent)) {
                deletePreviousReport();
            } else {
                log.error("Request bug report wasn't triggered because a previous bug report operation is still active.");
            }
        } catch (SecurityException e) {
            log.error("Security exception occurred during the bug report request.", e);
        }
    }

    /**
     * Any running preparation is cancelled before the new one is submitted, so the newer report
     * takes over; ofNullable keeps the field valid even if submit returned null.
     */
    public void start(Uri uri, String sha256Hash) {
        cancelPending();
        pendingTask = Optional.ofNullable(executor.submit(createTask(uri, sha256Hash)));
    }
}
