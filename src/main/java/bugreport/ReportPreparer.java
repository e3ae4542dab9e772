/*
 * Runs on the executor to turn a report URI and an expected SHA-256 hash into a local file path,
 * returning an empty string on any failure or cancel. It opens the URI read-only, copies it to a
 * timestamped temp file in the logs directory, renames that to the fixed report name and hashes
 * it. The path is returned only when the hashes match. The interrupted flag is checked before
 * opening, after opening and after the copy, so a cancel stops work at those points. Only the
 * application context is held, and weakly.
 */
package bugreport;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import android.util.Pair;

import app.util2.FileUtils2;
import app.util2.StreamUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.Callable;

import app.storage2.PathProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ReportPreparer implements Callable<String> {

    /**
     * Returned instead of a path to mean no usable report; a caller cannot tell failure from
     * cancellation by this value.
     */
    private static final String EMPTY = "";

    private static final Logger log = LoggerFactory.getLogger(ReportPreparer.class);

    private final WeakReference<Context> contextRef;
    private final Pair<Uri, String> uriPair;
    private final FileDescriptorHolder descriptorHolder;
    private final String reportFileName;
    private final PathProvider storage;

    ReportPreparer(
            Context context,
            PathProvider storage,
            String reportFileName,
            Pair<Uri, String> pair,
            FileDescriptorHolder descriptorHolder
    ) {
        this.storage = storage;
        this.reportFileName = reportFileName;
        this.uriPair = pair;
        this.descriptorHolder = descriptorHolder;

        // The application context is taken before wrapping, so the weak reference points at that
        // context rather than the caller's; if it has been collected, hasInvalidParams rejects the
        // task.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * ensureFile creates the target first, FileOutputStream then truncates it, and both streams
     * are closed before the existence check.
     */
    private static File copyToFile(FileDescriptor descriptor, String path) throws IOException {
        File tempFile = ensureFile(path);

        try (
                FileInputStream inputStream = new FileInputStream(descriptor);
                FileOutputStream outputStream = new FileOutputStream(path)
        ) {
            StreamUtils.copy(inputStream, outputStream);
        }

        if (tempFile.exists()) {
            log.debug("Temp file was created successfully.");
        } else {
            log.debug("Temp file creation failed.");
        }

        return tempFile;
    }


    /**
     * Failures of mkdirs or createNewFile are only logged; an unusable path then shows up as an
     * IOException when the output stream opens.
     */
    private static File ensureFile(String path) throws IOException {
        File file = new File(path);

        File parent = file.getParentFile();
        if (!parent.exists()) {
            if (parent.mkdirs()) {
                log.debug("Temp file's parents are created successfully.");
            } else {
                log.error("Temp file's parent's creation error.");
            }
        }

        if (!file.exists()) {
            if (file.createNewFile()) {
                log.debug("Temp file is created successfully.");
            } else {
                log.error("Temp file is creation error.");
            }
        }

        return file;
    }

    /**
     * The output goes next to the temp file under reportFileName, replacing any earlier report. A
     * failed move is logged and the intended path is still returned, so prepareReport's existence
     * check decides the outcome.
     */
    private File moveToReportName(File reportFile) {
        File outputFile = new File(reportFile.getParent(), reportFileName);

        if (outputFile.exists()) {
            FileUtils2.deleteRecursively(outputFile);
        }

        try {
            Files.move(reportFile, outputFile);
        } catch (IOException e) {
            log.error("Error moving debug bugreport.", e);
        }

        return outputFile;
    }

    private String prepareReport(Pair<Uri, String> uriPair) {
        Context context = contextRef.get();

        Uri reportUri = uriPair.first;
        String hash = uriPair.second;

        if (hasInvalidParams(context, reportUri, hash) || isInterrupted()) {
            log.debug("Params are invalid ({},{}) or task is canceled.", reportUri, hash);
            return EMPTY;
        }

        String reportPath;

        try {
            // The holder is closed when this block exits, including on the early return and on
            // exceptions, so the descriptor is released on every path.
            try (FileDescriptorHolder descriptor = descriptorHolder) {
                Optional<FileDescriptor> fileDescriptorOptional = descriptor.openDescriptor(context, reportUri);

                if (isInterrupted() || isDescriptorMissing(fileDescriptorOptional)) {
                    log.warn("Task is canceled or file descriptor is null ( isPresent = {}).", isDescriptorMissing(fileDescriptorOptional));
                    return EMPTY;
                }

                // The temp name puts the current millisecond time before the report name, e.g.
                // time 1234 gives 1234bugreport.log.zip, so it differs from the final name.
                File tempFile = copyToFile(fileDescriptorOptional.get(), tempFilePath(storage));
                File reportFile;
                if (tempFile.exists()) {
                    reportFile = moveToReportName(tempFile);
                } else {
                    log.error("Error during the server ready bug report creation. File doesn't exist.");
                    reportFile = null;
                }

                // A cancel that arrives during the copy discards the result even when the report
                // file was produced.
                if (isInterrupted()) {
                    log.debug("The task is canceled and report file is {}", reportFile);
                    reportPath = EMPTY;
                } else if (reportFile == null || !reportFile.exists()) {
                    log.debug("The report file is null or does not exist({})", reportFile);
                    reportPath = EMPTY;
                } else {
                    // A hash mismatch also yields EMPTY, and the renamed file stays on disk until
                    // deletePreviousReport removes it.
                    String serverReadyReportHash = sha256Of(reportFile);
                    reportPath = hash.equals(serverReadyReportHash) ? reportFile.getPath() : EMPTY;
                    log.debug(
                            " Bugreport is created.\n Sha256 for server ready bug report is {}.\n Sha256 for device bugreport is {}.",
                            serverReadyReportHash,
                            hash
                    );
                }

                // After a successful move the temp file no longer exists, so this only removes a
                // temp file left behind when the move failed.
                FileUtils2.deleteRecursively(tempFile);
            }
        } catch (Exception e) {
            log.error("Bug report preparation phase failed with the exception.", e);
            return EMPTY;
        }

        return reportPath;
    }

    private String tempFilePath(PathProvider storage) {
        return storage.getLogsDirectory() + File.separator + (new Date()).getTime() + reportFileName;
    }

    private static String sha256Of(File file) {
        try {
            // Guava formats the hash as lowercase hex and it is compared with String.equals, so
            // the expected hash must be lowercase hex to match.
            return file.exists() ? Files.asByteSource(file).hash(Hashing.sha256()).toString() : EMPTY;
        } catch (IOException e) {
            log.error("Failed to create sha256 for the file ({}). {}", file.getPath(), e);
            return EMPTY;
        }
    }

    /**
     * Reads the flag without clearing it, unlike Thread.interrupted, so each later check still
     * sees the cancel.
     */
    private static boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }

    private static boolean isDescriptorMissing(Optional<FileDescriptor> fileDescriptorOptional) {
        return !fileDescriptorOptional.isPresent();
    }

    /**
     * Protected so a subclass can change validation; a collected weak context counts as invalid
     * here.
     */
    protected boolean hasInvalidParams(Context context, Uri reportUri, String hash) {
        return context == null || reportUri == null || TextUtils.isEmpty(hash);
    }

    @Override
    public String call() {
        String reportPath = prepareReport(uriPair);

        log.debug("Bug report path is {}.", reportPath);

        return reportPath;
    }
}
