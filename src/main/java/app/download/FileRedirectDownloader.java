/*
 * Downloads a queue of files from groups of redirect servers, with retries, progress messages and
 * hash checks. downloadWithRetries claims the instance through the processing flag, then each pass
 * sleeps and goes through tryServerGroups, tryServerList, processQueue, downloadFromUrl and
 * downloadFile. The queue is shared across all servers and passes: a file leaves it only after
 * success or when it has no URL, so the next server or pass resumes at the first file still
 * queued. cancel() clears processing and cancels the active downloader, and each stage checks
 * isCancelled to unwind early.
 */
package app.download;

import com.google.inject.Inject;

import app.agent2.PhoneIdentifiers;
import app.download.FileRedirectDownloader.FileQueueUtils.QueueResult;
import app.download2.AbstractDownloader;
import app.download2.FileDownloader;
import app.download2.ResourceManagerProcessor;
import app.filesync.FileSyncReporter;
import app.macro.MacroExpander;
import app.messagebus.FileDownloadNotifier;
import app.messagebus.MessageBus;
import app.script.ScriptService;
import app.shareddevice.errors.SharedDeviceException;
import app.shareddevice.errors.ValidationException;
import app.util2.FileUtils2;
import app.util2.KeyValueStore;

import comm.messages.CommMessageSender;
import comm.messages.LogEventType;
import comm.messages.NotifyMessage;
import comm.messages.NotifyType;

import ds.message.BusMessageFactory;
import ds.message.LogLevel;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import kotlin.Lazy;
import kotlin.LazyKt;

import net.quaritor.comm.CommMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Pair;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.random.Random;
import kotlin.text.StringsKt;

public final class FileRedirectDownloader {

    public static final String HOST_HEADER = "Host";
    /**
     * processQueue replaces each occurrence of this placeholder in a file URL with the current
     * server's host, matching case exactly.
     */
    public static final String HOST_PLACEHOLDER = "%25HOST%25"; // This translates to "%HOST%"
    public static final String HASH_FAILURE_EVENT = "XTremeHubFileHashValidationFailure";
    private static final Logger LOGGER = LoggerFactory.getLogger(FileRedirectDownloader.class);
    /**
     * Two minutes, passed to each FileDownloader.download call.
     */
    private static final int DOWNLOAD_TIMEOUT_MS = 1000 * 120;
    /**
     * HTTP 425 Too Early, reported as a warning rather than an error.
     */
    private static final int HTTP_TOO_EARLY = 425;
    /**
     * Shared helper instance that the static countFiles is called with.
     */
    public static final FileQueueUtils companion = new FileQueueUtils(null);

    /**
     * Downloader for the file in flight; replaced for every file, set to null when a URL fails to
     * parse, written under the instance lock and read by cancel and reportDownloadFailure.
     */
    private FileDownloader resourceManager;
    private final ResourceManagerProcessor resourceManagerProcessor;
    private final BusMessageFactory dsMessageMaker;
    private final MessageBus messageBus;
    private final PhoneIdentifiers hardwareInfo;
    private final FileDownloadNotifier packageFileDownloadCompleteNotifier;

    private final MacroExpander macroReplacer;
    private final ScriptService scriptExecutor;
    private final FileSyncReporter reporter;
    /**
     * Device-ID cookie, built once on first use and sent with every request.
     */
    private final Lazy cookieHeader;
    private final FileHashVerifier hashValidator;
    private final CommMessageSender commMessageSender;
    /**
     * Number of queued entries with a URL at the start of a run; the total in every progress
     * message.
     */
    private int fileCount;

    private FileRedirectSettings currentSettings;
    /**
     * Zero-based pass number of the current run; a nonzero value switches the connect message to
     * the retry wording.
     */
    private int retryCount;
    /**
     * True while a run owns this instance; cleared by cancel() or at the end of a run, and
     * isCancelled treats false as cancelled.
     */
    private boolean processing;

    /**
     * Chooses level and wording from the status code of the downloader left by the failed attempt.
     * Example: a URL that failed to parse leaves resourceManager null, so the code is null and the
     * message ends "Invalid URL."; a 404 or 425 is only a warning; a 200 means the server answered
     * OK and the failure came later, so the exception's own message is used.
     */
    private synchronized void reportDownloadFailure(Exception exception, String filename, String host, int filesLeft) {
        Pair<LogLevel, String> result;
        Integer responseCode = null;

        FileDownloader downloadCopy = resourceManager;
        if (downloadCopy != null) {
            responseCode = downloadCopy.getResponseCode();
        }


        if (responseCode == null) {
            result = new Pair<>(LogLevel.ERROR, "Invalid URL.");
        } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
            result = new Pair<>(LogLevel.WARN, "XTreme Hub does not have the requested file.");
        } else if (responseCode == HTTP_TOO_EARLY) {
            result = new Pair<>(LogLevel.WARN, "XTreme Hub is not ready for the requested file.");
        } else if (responseCode == HttpURLConnection.HTTP_OK) {
            result = new Pair<>(LogLevel.ERROR, exception.getMessage());
        } else {
            result = new Pair<>(LogLevel.ERROR, "Http status code: " + responseCode + ", error: " + exception + ".");
        }

        LogLevel level = result.getFirst();
        String description = result.getSecond();

        String message = "Device failed to download \"" + filename + "\" " + "from XTreme Hub \"" + host + "\". " +
                description;
        reportStatus(message, LogEventType.FILE_REDIRECT_FAILURE, level, filesLeft);
    }

    /**
     * Appends progress to each bus message. Example: fileCount 5 and filesLeft 2 give " 3 of 5
     * files downloaded."; nothing is sent once the run counts as cancelled.
     */
    private void reportStatus(String description, LogEventType eventType, LogLevel level, int filesLeft) {
        if (isCancelled()) {
            return;
        }

        int allFiles = fileCount;
        int downloadedFiles = allFiles - filesLeft;
        String status = " " + downloadedFiles + " of " + allFiles + " files downloaded.";

        messageBus.sendMessage(dsMessageMaker.createMessageWithLevel(description + status, eventType, level));
    }

    /**
     * Sends an event-log notify message carrying the file, the host under HOST_HEADER, the
     * HASH_FAILURE_EVENT name and the acknowledge type, marked as a request.
     */
    private void sendHashFailureEvent(String filename, String hostname) {
        KeyValueStore data = new KeyValueStore();
        data.putString("File", filename);
        data.putString(HOST_HEADER, hostname);
        data.putString("event", HASH_FAILURE_EVENT);
        data.putInteger("type", NotifyType.EVENT_LOG_ACK.toInt());

        CommMsg out = new NotifyMessage(hardwareInfo.getDeviceId(), data, NotifyType.EVENT_LOG);
        out.setRequestFlag();
        commMessageSender.send(out);
    }

    /**
     * Reports through the reporter only when asked and not cancelled: 1 for complete, 0 otherwise,
     * with the names of the files still in the queue, so a complete run reports an empty list.
     */
    private void reportToDs(QueueResult finalResult, Queue<FileTransferSpec> files, boolean shouldReport) {
        if (!shouldReport) {
            LOGGER.debug("Skip to report to DS.");
            return;
        }

        if (Intrinsics.areEqual(finalResult, QueueResult.Cancelled.CANCELLED)) {
            LOGGER.debug("File sync rule are cancelled due some reason. Ignoring to report to DS.");
            return;
        }

        boolean success = Intrinsics.areEqual(finalResult, QueueResult.Complete.COMPLETE);
        ArrayList<String> downloadedFiles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(files, 10));
        for (FileTransferSpec file : files) {
            downloadedFiles.add(file.getFilename());
        }
        reporter.reportStatus(success ? 1 : 0, downloadedFiles);
    }

    /**
     * Tries the servers of one group in order against the shared queue until one empties it.
     * Servers with an empty host are logged and skipped; the device label falls back to the host
     * for messages. Returns the last processQueue result, or IN_PROGRESS when no server had a
     * host.
     */
    private QueueResult tryServerList(Queue<FileTransferSpec> files, boolean useSkipCertVerify, List<Pair<String, FileRedirectServer>> servers) {
        QueueResult pendingResult = QueueResult.InProgress.IN_PROGRESS;

        for (Pair<String, FileRedirectServer> namedServer : servers) {
            FileRedirectServer value = namedServer.getSecond();
            String hostname = value.getHostLabel();
            String key = namedServer.getFirst();
            if (!hostname.isEmpty()) {
                String device = value.getDeviceLabel();
                if(device.isEmpty()){
                    device = value.getHostLabel();
                }
                String conn = "connecting to";
                if (retryCount != 0) {
                    conn = "retrying connection with";
                }
                // filesLeft counts the URL-bearing files still queued, so progress includes files
                // finished by earlier servers.
                reportStatus("Device is " + conn + " XTreme Hub \"" + device + "\" to download files.", LogEventType.FILE_REDIRECT_ACTIVITY, LogLevel.INFO, FileQueueUtils.countFiles(companion, files));
                pendingResult = processQueue(useSkipCertVerify, files, hostname, device);
                if (Intrinsics.areEqual(pendingResult, QueueResult.Complete.COMPLETE)) {
                    break;
                }
            } else {
                LOGGER.error("Host is missing for {}{}, can't connect!", HOST_HEADER, key);
            }
        }
        return pendingResult;
    }

    private Pair<String, String> getCookieHeader() {
        return (Pair<String, String>) this.cookieHeader.getValue();
    }

    private FileQueueUtils.FileResult downloadFromUrl(boolean skipSslVerification, FileTransferSpec fileTransferSpec, List<Pair<String, String>> requestProperties, String uriStr) {
        try {
            URI uri = URI.create(uriStr); // Will throw if uri string isn't valid
            // Checking isCancelled and assigning the downloader under the same lock as cancel()
            // means a concurrent cancel either has already cleared processing, which this check
            // catches, or finds this downloader and cancels it.
            synchronized (this) {
                if (isCancelled()) {
                    return FileQueueUtils.FileResult.Cancelled.CANCELLED;
                }

                resourceManager = this.resourceManagerProcessor.createDownloader(uri, skipSslVerification, CookieHeaderKt.toHeaderEntries(requestProperties));
            }
        } catch (IllegalArgumentException e) {
            //URI didn't parse
            LOGGER.error("Invalid string for URI: {}", uriStr, e);
            // With no downloader, downloadFile returns a non-retryable failure and
            // reportDownloadFailure then reports an invalid URL.
            synchronized (this) {
                resourceManager = null;
            }
        }

        return downloadFile(fileTransferSpec);
    }

    /**
     * Works from the head of the queue: a file is removed only after success or when it has no
     * URL, so after a failure it stays at the head for the next server. Returns CANCELLED on
     * cancellation, otherwise COMPLETE when the queue ended empty and IN_PROGRESS when a failure
     * stopped it.
     */
    private QueueResult processQueue(boolean skipSslVerification, Queue<FileTransferSpec> fileList, String host, String deviceName) {
        if (isCancelled()) {
            return QueueResult.Cancelled.CANCELLED;
        }

        FileTransferSpec fileTransfer = fileList.peek();
        while (fileTransfer != null) {
            LOGGER.debug("fileRedirectInfo : {}", fileTransfer);
            // The pre-script is passed to scriptExecutor.terminate before the file; an entry
            // without a URL still has both scripts handled and is then dropped from the queue.
            if (fileTransfer.getPreScript().length() > 0) {
                this.scriptExecutor.terminate(fileTransfer.getPreScript());
            }
            if (fileTransfer.getUrl().length() > 0) {
                String token = fileTransfer.getToken();
                Pair<String, String> cookieHeaderPair = getCookieHeader();
                // Two Cookie headers: the device ID and the per-file token.
                List<Pair<String, String>> headerList = CollectionsKt.listOf(cookieHeaderPair, new Pair<>("Cookie", "Token=" + token));

                String originalUrl = fileTransfer.getUrl();
                String unmodifiedUrl = StringsKt.replace(originalUrl, HOST_PLACEHOLDER, host, false);

                LOGGER.debug("downloading file '{}' from '{}'", fileTransfer.getFilename(), host);

                FileQueueUtils.FileResult result = downloadFromUrl(skipSslVerification, fileTransfer, headerList, unmodifiedUrl);
                if (result instanceof FileQueueUtils.FileResult.Succeeded) {

                } else if (result instanceof FileQueueUtils.FileResult.Cancelled) {
                    return QueueResult.Cancelled.CANCELLED;
                } else if (result instanceof FileQueueUtils.FileResult.Failed) {
                    FileQueueUtils.FileResult.Failed failResult = (FileQueueUtils.FileResult.Failed) result;

                    // The URL is passed as the file name in the message, and the remaining count
                    // still includes this file.
                    reportDownloadFailure(failResult.getException(), unmodifiedUrl, deviceName, FileQueueUtils.countFiles(companion, fileList));

                    // downloadFile marks only checksum failures as retryable, so this is where the
                    // hash-failure event goes out.
                    if (failResult.isRetryable()) {
                        sendHashFailureEvent(unmodifiedUrl, deviceName);
                    }

                    break; // Try to download from next server
                } else {
                    throw new NoWhenBranchMatchedException();
                }
            }
            // Reached on success or when the entry has no URL.
            fileList.remove();

            if (fileTransfer.getPostScript().length() > 0) {
                this.scriptExecutor.terminate(fileTransfer.getPostScript());
            }
            fileTransfer = fileList.peek();
        }
        return finalResult(fileList);
    }

    /**
     * Expands macros in the target file name, normalizes it to forward slashes, downloads into it,
     * then verifies its hash. A verified file notifies listeners and gives SUCCESS; a mismatch or
     * ValidationException gives a retryable failure; a SharedDeviceException or a missing
     * downloader gives a non-retryable one.
     */
    private FileQueueUtils.FileResult downloadFile(FileTransferSpec fileTransferSpec) {
        FileQueueUtils.FileResult fileResult;
        MacroExpander macroExpander = this.macroReplacer;
        String filename = fileTransferSpec.getFilename();

        String filePath = FileUtils2.toForwardSlashes(macroExpander.expand(filename));
        // Read once so every later step uses the same downloader even if the field changes
        // meanwhile.
        FileDownloader downloaderCopy = resourceManager;
        if (downloaderCopy != null) {
            try {
                downloaderCopy.download(new File(filePath), DOWNLOAD_TIMEOUT_MS); // Throws if download fails
                // A cancel during the transfer makes the result CANCELLED instead of checking the
                // file.
                if (isCancelled()) {
                    fileResult = FileQueueUtils.FileResult.Cancelled.CANCELLED;
                } else {
                    LOGGER.info("Finished with file {} with status code {}", filePath, downloaderCopy.getResponseCode());

                    boolean verified = hashValidator.verifyChecksum(filePath, fileTransferSpec.getHash(), fileTransferSpec.getHashAlgorithm());
                    if (verified) {
                        packageFileDownloadCompleteNotifier.notifyFileDownloaded(new File(filePath));
                        fileResult = FileQueueUtils.FileResult.Succeeded.SUCCESS;
                    } else {
                        fileResult = new FileQueueUtils.FileResult.Failed(new Exception("Hash validation failed!"), true);
                    }
                }
            } catch (ValidationException e) {
                LOGGER.info("Failed to verify checksum", e);
                fileResult = new FileQueueUtils.FileResult.Failed(e, true); // Hash validation failed
            } catch (SharedDeviceException e) {
                LOGGER.info("Failed to download file", e);
                fileResult = new FileQueueUtils.FileResult.Failed(e, false); // Download failed
            }
            return fileResult;
        }
        return new FileQueueUtils.FileResult.Failed(new Exception("Failed to execute: httpResourceManager was null"), false);
    }

    /**
     * Never returns CANCELLED; callers check cancellation separately.
     */
    private QueueResult finalResult(Queue<FileTransferSpec> files) {
        QueueResult result;
        if (files.size() == 0) {
            result = QueueResult.Complete.COMPLETE;
        } else {
            result = QueueResult.InProgress.IN_PROGRESS;
        }
        return result;
    }

    // Tries each server group in turn, with the servers of a group in random order
    private QueueResult tryServerGroups(Queue<FileTransferSpec> fileList) {
        // Stays IN_PROGRESS when there are no groups.
        QueueResult result = QueueResult.InProgress.IN_PROGRESS;
        FileRedirectSettings settings = currentSettings;

        for (Map<String, FileRedirectServer> serverList : settings.getServersValue()) {
            // Map entries become (key, server) pairs in a mutable list so they can be shuffled in
            // place.
            List<Pair<String, FileRedirectServer>> serverArray = CollectionsKt.toMutableList(MapsKt.toList(serverList));
            Collections.shuffle(serverArray);
            boolean useSkipCertVerify = settings.getSkipCertVerifyValue();
            result = this.tryServerList(fileList, useSkipCertVerify, serverArray); // Give up with this server if download fails

            if (Intrinsics.areEqual(result, QueueResult.Complete.COMPLETE)) {
                break; // We have successfully downloaded al the files
            }
        }
        return result;
    }

    /**
     * Same as downloadWithRetries without reporting to the reporter.
     */
    public final void download(FileRedirectSettings fileRedirectSettings, Queue<FileTransferSpec> fileList) throws SharedDeviceException {
        Intrinsics.checkNotNullParameter(fileRedirectSettings, "settings");
        Intrinsics.checkNotNullParameter(fileList, "fileList");
        this.downloadWithRetries(fileRedirectSettings, fileList, false);
    }

    /**
     * Runs passes until the queue empties, the run is cancelled, or the retry attempts are used
     * up. Example: retryAttempts 2 allows passes with retryCount 0, 1 and 2, three in all. Throws
     * IllegalStateException if a run is already active, and SharedDeviceException unless the final
     * result is COMPLETE.
     */
    public final void downloadWithRetries(FileRedirectSettings fileRedirectSettings, Queue<FileTransferSpec> fileList, boolean report) throws SharedDeviceException {
        Intrinsics.checkNotNullParameter(fileRedirectSettings, "settings");
        Intrinsics.checkNotNullParameter(fileList, "fileList");
        QueueResult result;
        synchronized (this) {
            if (this.processing) {
                throw new IllegalStateException("Already processing a file redirect");
            }
            this.processing = true;
        }

        // Counted before any pass so progress stays relative to the starting queue.
        this.fileCount = FileQueueUtils.countFiles(companion, fileList);
        this.currentSettings = fileRedirectSettings;
        this.retryCount = 0;
        Random.Default random = Random.Default;

        // An empty queue skips the loop and leaves COMPLETE, so the call returns normally.
        result = finalResult(fileList);
        long delay;
        while (!isCancelled() && fileList.size() != 0 && retryCount <= fileRedirectSettings.getRetryAttemptsValue()) {

            // The first pass waits the initial delay; later ones wait the retry delay plus a
            // random scatter. Example: retry delay 30 and scatter 10 give 30 to 40 seconds.
            if (retryCount == 0) {
                delay = fileRedirectSettings.getInitDelayValue();
            } else {
                int nextInt = random.nextInt(fileRedirectSettings.getDelayScatterValue() + 1); //note: bounds is inclusive
                delay = fileRedirectSettings.getRetryDelayValue() + nextInt;
            }
            sleepBeforeRetry(delay);

            result = tryServerGroups(fileList);

            if (Intrinsics.areEqual(result, QueueResult.Complete.COMPLETE)) {
                reportStatus("Device successfully downloaded all files from XTreme Hub.", LogEventType.FILE_REDIRECT_SUCCESS, LogLevel.INFO, 0);
            } else {
                String message;
                LogEventType type;

                // With retryAttempts 0 the only pass has retryCount 0, so it reports
                // FILE_REDIRECT_FAILURE, not FILE_REDIRECT_FAILURE_FINISHED.
                if (retryCount == 0) {
                    message = ".";
                    type = LogEventType.FILE_REDIRECT_FAILURE;
                } else if (retryCount == fileRedirectSettings.getRetryAttemptsValue()) {
                    int retryCount = fileRedirectSettings.getRetryAttemptsValue();
                    message = ". Device has used all \"" + retryCount + "\" retry attempts to download files.";
                    type = LogEventType.FILE_REDIRECT_FAILURE_FINISHED;
                } else {
                    message = " during retry " + retryCount + ".";
                    type = LogEventType.FILE_REDIRECT_FAILURE;
                }
                reportStatus("Device failed to download all files from XTreme Hub" + message, type, LogLevel.ERROR, FileQueueUtils.countFiles(companion, fileList));
            }

            retryCount += 1;
        }
        // From here isCancelled returns true and another run may claim the instance.
        synchronized (this) {
            this.processing = false;
        }

        reportToDs(result, fileList, report);
        // A cancelled or incomplete run ends in the exception.
        if (result == QueueResult.Complete.COMPLETE) {
            return;
        }
        throw new SharedDeviceException("Device failed to download all files from XTreme Hub.");
    }

    /**
     * The delay is in seconds. An interrupt ends the sleep early and restores the interrupt flag,
     * which isCancelled then sees, ending the retry loop.
     */
    public final void sleepBeforeRetry(long delay) {
        try {
            LOGGER.debug("Sleeping for {} seconds", delay);
            Thread.sleep(delay * 1000);
        } catch (InterruptedException e) {
            LOGGER.warn("Download retry thread interrupted");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Clearing processing makes every later isCancelled check stop the run; the active downloader,
     * if any, is also told to cancel.
     */
    public final synchronized void cancel() {
        this.processing = false;

        AbstractDownloader downloaderCopy = resourceManager;
        if (downloaderCopy != null) {
            downloaderCopy.cancel();
        }
    }

    /**
     * True when the calling thread is interrupted or no run owns the instance, including before
     * any run has started.
     */
    public final synchronized boolean isCancelled() {
        return (Thread.currentThread().isInterrupted() || !this.processing);
    }

    @Inject
    public FileRedirectDownloader(
            PhoneIdentifiers hardwareInfo,
            MacroExpander macroReplacer,
            MessageBus messageBus,
            ResourceManagerProcessor resourceManagerProcessor,
            ScriptService scriptExecutor,
            BusMessageFactory dsMessageMaker,
            FileHashVerifier hashValidator,
            CommMessageSender commMessageSender,
            FileDownloadNotifier packageFileDownloadCompleteNotifier,
            FileSyncReporter reporter) {
        Intrinsics.checkNotNullParameter(hardwareInfo, "hardwareInfo");
        Intrinsics.checkNotNullParameter(macroReplacer, "macroReplacer");
        Intrinsics.checkNotNullParameter(messageBus, "messageBus");
        Intrinsics.checkNotNullParameter(resourceManagerProcessor, "resourceManagerProcessor");
        Intrinsics.checkNotNullParameter(scriptExecutor, "scriptExecutor");
        Intrinsics.checkNotNullParameter(dsMessageMaker, "dsMessageMaker");
        Intrinsics.checkNotNullParameter(hashValidator, "hashValidator");
        Intrinsics.checkNotNullParameter(commMessageSender, "commMessageSender");
        Intrinsics.checkNotNullParameter(packageFileDownloadCompleteNotifier, "packageFileDownloadCompleteNotifier");
        Intrinsics.checkNotNullParameter(reporter, "reporter");
        this.hardwareInfo = hardwareInfo;
        this.macroReplacer = macroReplacer;
        this.messageBus = messageBus;
        this.resourceManagerProcessor = resourceManagerProcessor;
        this.scriptExecutor = scriptExecutor;
        this.dsMessageMaker = dsMessageMaker;
        this.hashValidator = hashValidator;
        this.commMessageSender = commMessageSender;
        this.packageFileDownloadCompleteNotifier = packageFileDownloadCompleteNotifier;
        this.reporter = reporter;
        // The device ID is read on first use, not during construction.
        this.cookieHeader = LazyKt.lazy(() -> {
            return createCookieHeader(this);
        });
    }

    private static final Pair<String, String> createCookieHeader(FileRedirectDownloader fileRedirectDownloader) {
        return new Pair<>("Cookie", "DeviceId=" + fileRedirectDownloader.hardwareInfo.getDeviceId());
    }

    /**
     * Helpers reached through the companion instance, plus the result types for a whole queue and
     * for a single file.
     */
    public static final class FileQueueUtils {
        private FileQueueUtils() {
        }

        public FileQueueUtils(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Counts entries with a non-empty URL. Example: three entries, one with an empty URL, give
         * 2.
         */
        private final int countFilesWithUrl(Queue<FileTransferSpec> files) {
            List<FileTransferSpec> result = new ArrayList<>();
            for (FileTransferSpec element : files) {
                if (element.getUrl().length() > 0) {
                    result.add(element);
                }
            }
            return result.size();
        }

        public static final int countFiles(FileQueueUtils fileQueueUtils, Queue files) {
            return fileQueueUtils.countFilesWithUrl(files);
        }

        /**
         * Outcome of working a queue; each subtype has one shared instance, compared with
         * Intrinsics.areEqual or ==.
         */
        public static abstract class QueueResult {
            private QueueResult() {
            }

            public QueueResult(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            public static final class Cancelled extends QueueResult {
                public static final Cancelled CANCELLED = new Cancelled();

                private Cancelled() {
                    super(null);
                }
            }

            public static final class InProgress extends QueueResult {
                public static final InProgress IN_PROGRESS = new InProgress();

                private InProgress() {
                    super(null);
                }
            }

            public static final class Complete extends QueueResult {
                public static final Complete COMPLETE = new Complete();

                private Complete() {
                    super(null);
                }
            }
        }

        /**
         * Outcome of one file; Failed carries the cause and whether it counts as retryable.
         */
        public static abstract class FileResult {
            private FileResult() {
            }

            public FileResult(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            public static final class Failed extends FileResult {
                private final Exception exception;
                private final boolean retryable;

                public Failed(Exception exception, boolean retryable) {
                    super(null);
                    Intrinsics.checkNotNullParameter(exception, "exception");
                    this.exception = exception;
                    this.retryable = retryable;
                }

                /**
                 * When bit 2 of the mask is set, retryable defaults to false. Example: mask = 2 gives
                 * false whatever retryable is.
                 */
                public Failed(Exception exc, boolean retryable, int mask, DefaultConstructorMarker defaultConstructorMarker) {
                    this(exc, (mask & 2) != 0 ? false : retryable);
                }

                public final Exception getException() {
                    return this.exception;
                }

                public final boolean isRetryable() {
                    return this.retryable;
                }
            }

            public static final class Succeeded extends FileResult {
                public static final Succeeded SUCCESS = new Succeeded();

                private Succeeded() {
                    super(null);
                }
            }

            public static final class Cancelled extends FileResult {
                public static final Cancelled CANCELLED = new Cancelled();

                private Cancelled() {
                    super(null);
                }
            }
        }
    }
}
