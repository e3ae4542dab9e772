/*
 * Sends file-sync status reports to the server and stores each one locally with a flag saying
 * whether it was delivered. reportStatus builds a report with a fresh UUID, sends it at once and
 * saves it with the send result. Bus messages drive the rest: a wipe clears storage, and a
 * connected state schedules a flush of unreported rows on the Scheduler. An error message with
 * code 0 deletes reported rows and then schedules a flush.
 */
package app.filesync;

import app.agent.EnrollmentManager;
import app.agent2.PhoneIdentifiers;
import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.uri.Scheduler;
import app.util2.DateUtils2;

import com.google.inject.Inject;

import comm.messages.CommMessageSender;
import comm.messages.InstallStatusMsg;
import comm.messages.SyncResult;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.CollectionsKt;

/**
 * The three subscribed actions are exactly the ones receive() checks; any other message reaching
 * receive is only logged.
 */
@Subscriptions({@Subscription("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED"), @Subscription("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"), @Subscription("net.sotimobicontrol.POST_AGENT_WIPE")})
public final class FileSyncReporter implements MessageReceiver {
    public static final Companion Companion = new Companion(null);
    private static final Logger LOGGER;
    private final EnrollmentManager agentManager;
    private final PhoneIdentifiers hardwareInfo;
    private final Scheduler handler;
    private final CommMessageSender commMessageSender;
    private final FileSyncReportStorage reportStorage;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        LOGGER = LoggerFactory.getLogger(FileSyncReporter.class);
    }

    @Inject
    public FileSyncReporter(PhoneIdentifiers hardwareInfo, CommMessageSender commMessageSender, FileSyncReportStorage reportStorage, EnrollmentManager agentManager, Scheduler handler) {
        this.hardwareInfo = hardwareInfo;
        this.commMessageSender = commMessageSender;
        this.reportStorage = reportStorage;
        this.agentManager = agentManager;
        this.handler = handler;
    }

    private final void scheduleFlush() {
        final FileSyncReporter fileSyncReporter = this;
        // Hands the flush to the Scheduler instead of running it inside receive().
        this.handler.post(() -> runFlush(fileSyncReporter));
    }

    private static void runFlush(FileSyncReporter this$0) {
        this$0.flushReports();
    }

    // Resends stored reports that have not reached the server yet
    private final synchronized void flushReports() {
        LOGGER.debug("enter");
        List<FileSyncReport> unreportedList = this.reportStorage.getUnreportedList();
        if (!unreportedList.isEmpty()) {
            // All unreported reports travel in one message, and that single send result becomes
            // the reported flag saved for every one of them.
            boolean sendReports = sendReports(unreportedList);
            for (FileSyncReport fileSyncReport : unreportedList) {
                this.reportStorage.saveReport(fileSyncReport, sendReports);
            }
        }
        LOGGER.debug("exit");
    }

    private final boolean sendReport(FileSyncReport report) {
        return sendReports(CollectionsKt.listOf(report));
    }

    private final boolean sendReports(Collection<FileSyncReport> reports) {
        // One InstallStatusMsg carries the device id and every report in the collection.
        // complete() is called only after all reports are added and before send.
        InstallStatusMsg installStatusMsg = new InstallStatusMsg(this.hardwareInfo.getDeviceId());
        for (FileSyncReport fileSyncReport : reports) {
            installStatusMsg.addFileSyncStatus(fileSyncReport);
        }
        LOGGER.debug("Notifying File Sync status to server \n\t Status report: {}", installStatusMsg);
        installStatusMsg.complete();
        return this.commMessageSender.send(installStatusMsg);
    }

    public final synchronized boolean reportStatus(int status, List<String> filePaths) {
        boolean configured;
        // Reports are made only while enrolled. Otherwise nothing is sent or saved, and false is
        // returned.
        if (this.agentManager.isConfigured()) {
            String uuid = UUID.randomUUID().toString();
            LOGGER.debug("status {}, Files: {}", Integer.valueOf(status), filePaths);
            // The id is a random UUID, so two calls with the same status and paths still produce
            // unequal reports. The log time is the current wall-clock time passed through
            // DateUtils2.toFileTime.
            FileSyncReport fileSyncReport = new FileSyncReport(uuid, status, filePaths, DateUtils2.toFileTime(System.currentTimeMillis()));
            boolean sendReport = sendReport(fileSyncReport);
            LOGGER.debug("Report sent status : {}", Boolean.valueOf(sendReport));
            // The report is stored whether or not delivery succeeded. A failed send is saved with
            // reported=false, so the next flush picks it up again.
            this.reportStorage.saveReport(fileSyncReport, sendReport);
            // True means enrolled and handled, not that the server received the report.
            configured = true;
        } else {
            LOGGER.debug("Skip reporting FileSync status due to not being enrolled");
            configured = false;
        }
        return configured;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        LOGGER.debug("{}", message);
        if (message.isAction("net.sotimobicontrol.POST_AGENT_WIPE")) {
            this.reportStorage.clearAll();
        } else if (message.isActionWithValue("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", "connected")) {
            scheduleFlush();
        } else if (message.isAction("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED") && SyncResult.fromMessageData(message.getData()).getError() == 0) {
            this.reportStorage.clearReported();
            scheduleFlush();
        }
    }
}
