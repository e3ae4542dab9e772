/*
 * Handles debug-report requests arriving on a PocketComm channel. handleCommand reads a one-byte
 * command code, then either answers at once with the sorted list of report category names or
 * starts a zip report dump into the temp directory. For a dump, a ReportFileTask is registered
 * under the request's sequence number and handed to DebugReportManager; when the task runs, it
 * replies with the file path or a failure status and removes itself from the registry. A by-list
 * request carries the category names whose collectors are included.
 */
package debugreport;

import comm.ByteArrayUtils;

import comm.PocketComm;

import app.remotecontrol.RequestRegistry;

import app.remotecontrol.ResponseTask;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import app.storage2.PathProvider;

import app.catalog.detection.LogCollector;

import app.serial.SerialBuffer;

import kotlin.jvm.functions.Function1;

import app.debugreport.DebugReportManager;

import kotlin.Unit;

import lang.UnexpectedStatusException;

import kotlin.collections.CollectionsKt;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DebugReport {
    public static final Companion Companion = new Companion(null);
    private static final Logger logger = LoggerFactory.getLogger(DebugReport.class);

    private final PathProvider environment;
    private final DebugReportManager appDebugReport;
    private final RequestRegistry asyncResponseManager;

    /**
     * Deferred reply for one dump request; the response, channel and expected file path are fixed
     * at construction.
     */
    private final class ReportFileTask extends ResponseTask {
        private final PocketComm comm;
        private final ByteArrayUtils response;
        private final String logFilePath;

        public ReportFileTask(RequestRegistry reg, ByteArrayUtils response, PocketComm comm, String logFilePath) {
            super(reg, response, comm);
            Intrinsics.checkNotNullParameter(response, "response");
            Intrinsics.checkNotNullParameter(comm, "comm");
            Intrinsics.checkNotNullParameter(logFilePath, "logFilePath");
            this.response = response;
            this.comm = comm;
            this.logFilePath = logFilePath;
        }

        @Override
        public void run() {
            // A cancelled task sends nothing and also skips removeFromRegistry.
            if (!isCancelled()) {
                File logFile = new File(this.logFilePath);
                try {
                    // Success needs a file holding at least one byte; the reply then carries its
                    // absolute path after the command byte already written into the payload.
                    if (DebugReport.this.isNonEmptyFile(logFile)) {
                        SerialBuffer payload = this.response.getPayload();
                        String absolutePath = logFile.getAbsolutePath();
                        Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                        payload.writeString(absolutePath);
                        this.response.setStatus(0);
                    } else {
                        // failure status: the report file is missing or empty
                        this.response.setStatus(-2147467259);
                    }
                    // Sends are serialized on the comm object, so this reply cannot interleave
                    // with other senders that lock the same object.
                    synchronized (this.comm) {
                        this.comm.send(this.response);
                        Unit unit = Unit.INSTANCE;
                    }
                } catch (IOException e) {
                    Logger taskLogger = DebugReport.getLogger();
                    taskLogger.warn("Error sending comm message", (Throwable) e);
                }
                // Runs whether or not the send succeeded, so a failed send still takes the task
                // out of the registry.
                removeFromRegistry();
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The reply carries the request's sequence so it can be matched to its request, and its
         * payload starts with the command code byte.
         */
        private final ByteArrayUtils buildResponse(LogCommand command, int seq) {
            ByteArrayUtils response = new ByteArrayUtils(212, false);
            response.setSequence(seq);
            response.getPayload().writeByte(command.getCode());
            return response;
        }

        /**
         * Reads a count, then that many strings; a count of 2 with net and ui yields a filter that
         * accepts only collectors named net or ui, and a count of 0 accepts every collector. Read
         * errors are rethrown with context.
         */
        public final Function1<LogCollector, Boolean> parseCategoryFilter(SerialBuffer payload) throws IOException {
            Set categories = new HashSet();
            try {
                int limit = payload.readCount();
                for (int i = 0; i < limit; i++) {
                    categories.add(payload.readString());
                }
                return (item) -> {
                    return matchesCategory(categories, item);
                };
            } catch (IOException exc) {
                throw new IOException("Failed parsing category list", exc);
            }
        }

        // An empty category set accepts every report item.
        private static final boolean matchesCategory(Set categories, LogCollector reportItem) {
            Intrinsics.checkNotNullParameter(reportItem, "reportItem");
            return categories.isEmpty() || categories.contains(reportItem.getName());
        }
    }

    public DebugReport(PathProvider environment, DebugReportManager appDebugReport, RequestRegistry asyncResponseManager) {
        Intrinsics.checkNotNullParameter(environment, "environment");
        Intrinsics.checkNotNullParameter(appDebugReport, "appDebugReport");
        Intrinsics.checkNotNullParameter(asyncResponseManager, "asyncResponseManager");
        this.environment = environment;
        this.appDebugReport = appDebugReport;
        this.asyncResponseManager = asyncResponseManager;
    }

    public static final Logger getLogger() {
        return logger;
    }

    public static final Function1<LogCollector, Boolean> parseCategoryFilter(SerialBuffer payload) throws IOException {
        return Companion.parseCategoryFilter(payload);
    }

    /**
     * A missing file and a zero-length file both count as failure for the reply.
     */
    public final boolean isNonEmptyFile(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        return file.exists() && file.length() > 0;
    }

    /**
     * Builds the path as the temp directory string plus MCDebugReport, an optional suffix and
     * .zip, for example MCDebugReportByList.zip for a by-list request; no separator is added after
     * the directory string.
     */
    private final void sendReport(ByteArrayUtils commMessage, SerialBuffer payload, PocketComm comm, LogCommand command) throws IOException {
        boolean partial = false;
        StringBuilder logFilePathBuilder = new StringBuilder(this.environment.getTmpDirectory());
        logFilePathBuilder.append("MCDebugReport");
        // The default filter takes every collector; only a by-list request replaces it, and only a
        // partial request sets partial.
        Function1<LogCollector, Boolean> categoryFilter = (item) -> acceptAll(item);
        if (command == LogCommand.MC_DEBUG_REPORT_PARTIAL) {
            partial = true;
            logFilePathBuilder.append("Partial");
        } else if (command == LogCommand.MC_DEBUG_REPORT_BY_LIST) {
            partial = false;
            categoryFilter = Companion.parseCategoryFilter(payload);
            logFilePathBuilder.append("ByList");
        }
        logFilePathBuilder.append(".zip");
        String logFilePath = logFilePathBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(logFilePath, "toString(...)");
        // The task is registered under the request's sequence before the dump starts, so it is
        // already in the registry when the manager receives it.
        ByteArrayUtils response = Companion.buildResponse(command, commMessage.getSequence());
        RequestRegistry registry = this.asyncResponseManager;
        PocketComm pocketComm = comm;
        ReportFileTask task = new ReportFileTask(registry, response, pocketComm, logFilePath);
        registry.register(commMessage.getSequence(), task);
        DebugReportManager debugReportManager = this.appDebugReport;
        // Same path as logFilePath, rebuilt from the unchanged builder.
        String logFilePath2 = logFilePathBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(logFilePath2, "toString(...)");
        // sendReport itself sends nothing; the reply comes from the task.
        debugReportManager.dumpReportFiltered(logFilePath2, partial, categoryFilter, task);
    }

    private static final boolean acceptAll(LogCollector logCollector) {
        Intrinsics.checkNotNullParameter(logCollector, "<unused var>");
        return true;
    }

    /**
     * Names are copied and sorted so the reply has a stable order; the payload already holds the
     * echoed command byte, so the reply is that byte, a count, then the names, sent with status 0.
     */
    private final void sendCategoryList(PocketComm comm, SerialBuffer payload) throws IOException {
        List names = CollectionsKt.toMutableList(this.appDebugReport.getItemNames());
        CollectionsKt.sort(names);
        List list = names;
        payload.writeCount(list.size());
        for (String name : (List<String>) list) {
            payload.writeString(name);
        }
        comm.reply(0, payload);
    }

    /**
     * The command byte is echoed into the reply buffer first, so an unknown-command reply still
     * shows the sender which byte was rejected.
     */
    public final void handleCommand(ByteArrayUtils commMsg, SerialBuffer payload, PocketComm pocketComm) throws IOException {
        LogCommand cmd;
        Intrinsics.checkNotNullParameter(commMsg, "commMsg");
        Intrinsics.checkNotNullParameter(payload, "payload");
        Intrinsics.checkNotNullParameter(pocketComm, "pocketComm");
        SerialBuffer out = new SerialBuffer();
        try {
            byte readByteValue = payload.readByte();
            out.writeByte(readByteValue);
            LogCommand fromNativeCode = LogCommand.fromNativeCode(readByteValue);
            Intrinsics.checkNotNullExpressionValue(fromNativeCode, "fromNativeCode(...)");
            cmd = fromNativeCode;
        } catch (IOException exc) {
            throw new IOException("Failed determining log command", exc);
        } catch (IllegalArgumentException exc2) {
            logger.error("Failed processing log command", (Throwable) exc2);
            pocketComm.reply(50, out);
            return;
        }
        logger.debug("Received log command: {}", (Object) cmd.name());
        switch (cmd) {
            case MC_DEBUG_REPORT_PARTIAL:
            case MC_DEBUG_REPORT_BY_LIST:
                // Both report commands pass the original payload, whose read position is already
                // past the command byte, so a by-list request's category list is read next.
                sendReport(commMsg, payload, pocketComm, cmd);
                return;
            case MC_DEBUG_REPORT_QUERY:
                sendCategoryList(pocketComm, out);
                return;
            // Unreachable while every LogCommand value has a case above.
            default:
                throw new UnexpectedStatusException();
        }
    }
}
