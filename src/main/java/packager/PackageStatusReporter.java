/*
 * Reports package install results to the server and keeps a local record of which reports were
 * sent. onPackageInstalled builds a report from the descriptor, publishes a status-updated
 * message, sends an install event for pending installs, then sends the report and saves it with
 * the send outcome. Bus messages drive resending: a "connected" state change, or an error message
 * carrying error 0, posts a sync to the scheduler, and an agent wipe deletes all saved reports.
 * onPackageInstalled and the sync are both synchronized on the instance, so they never run at the
 * same time.
 */
package packager;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.agent.EnrollmentManager;
import app.agent2.PhoneIdentifiers;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.uri.Scheduler;
import app.util2.DateUtils2;
import comm.messages.CommMessageSender;
import comm.messages.InstallStatusMsg;
import comm.messages.SyncResult;
import installation.EventReporter;
import installation.InstallStatus;
import installation.InstallableType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED"),
        @Subscription("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"),
        @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
        @Subscription("net.sotimobicontrol.POST_AGENT_WIPE")
})
public class PackageStatusReporter implements MessageReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(PackageStatusReporter.class);
    private final PhoneIdentifiers statusProvider;
    private final CommMessageSender statusSender;
    private final PackageReportStorage packageRepository;
    private final EnrollmentManager enrollment;
    private final EventReporter eventReporter;
    private final Scheduler taskRunner;
    private final MessageBus messageBus;

    @Inject
    public PackageStatusReporter(PhoneIdentifiers statusProvider,
                          CommMessageSender statusSender,
                          PackageReportStorage packageRepository,
                          EnrollmentManager enrollment,
                          EventReporter eventReporter,
                          Scheduler taskRunner,
                          MessageBus messageBus) {
        this.statusProvider = statusProvider;
        this.statusSender = statusSender;
        this.packageRepository = packageRepository;
        this.enrollment = enrollment;
        this.eventReporter = eventReporter;
        this.taskRunner = taskRunner;
        this.messageBus = messageBus;
    }

    // DOWNLOADED counts as pending along with PENDING_INSTALL.
    private boolean isPendingInstall(PackageAction action) {
        return action == PackageAction.PENDING_INSTALL || action == PackageAction.DOWNLOADED;
    }

    // PENDING_INSTALL maps to UNDEFINED, which suppresses the install event. Any status not
    // listed, such as INVALID_PACKAGE, FILE_FAILED, ABORTED or TERMINATED, maps to FAILURE.
    private InstallStatus toResultStatus(PackageInstallStatus status) {
        if (status == PackageInstallStatus.OK) {
            return InstallStatus.SUCCESS;
        }
        if (status == PackageInstallStatus.OK_NEEDS_RESTART) {
            return InstallStatus.SUCCESS_WAIT_UNTIL_RESTART;
        }
        if (status == PackageInstallStatus.DEFFERED) {
            return InstallStatus.DEFERRED;
        }
        if (status == PackageInstallStatus.PENDING_INSTALL) {
            return InstallStatus.UNDEFINED;
        }
        return InstallStatus.FAILURE;
    }

    // An event is sent only when the action is pending or downloaded and the status is not
    // UNDEFINED.
    private void reportPackageStatus(PackageDescriptor descriptor) {
        InstallStatus status = toResultStatus(descriptor.getResult());
        if (isPendingInstall(descriptor.getAction()) && status != InstallStatus.UNDEFINED) {
            eventReporter.report(InstallableType.PACKAGE, descriptor.getName(), status);
        }
    }

    // Runs the sync later through the Scheduler instead of inside receive.
    private void scheduleSync() {
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                syncPackageStatus();
            }
        });
    }

    // If reports already marked as reported exist, they are resent and their saved state is left
    // unchanged. Only when there are none are unreported reports sent, each then saved with the
    // send result. For example, with 0 reported and 3 unreported reports and a successful send,
    // all 3 are saved as reported. Later syncs resend those 3 until an error-0 message deletes the
    // reported reports.
    private synchronized void syncPackageStatus() {
        LOGGER.debug("enter");
        List<PackageStatusReport> reports = packageRepository.getReportedReports();
        if (reports.isEmpty()) {
            reports = packageRepository.getUnreportedReports();
            if (!reports.isEmpty()) {
                boolean result = sendStatusReport(reports);
                for (PackageStatusReport report : reports) {
                    packageRepository.saveReport(report, result);
                }
            }
        } else {
            sendStatusReport(reports);
        }
        LOGGER.debug("exit");
    }

    private boolean reportStatus(PackageStatusReport report) {
        return sendStatusReport(Collections.singletonList(report));
    }

    // All reports go into one message tagged with the device id; the last entry is marked before
    // sending.
    private boolean sendStatusReport(Collection<PackageStatusReport> reports) {
        InstallStatusMsg message = new InstallStatusMsg(statusProvider.getDeviceId());
        for (PackageStatusReport report : reports) {
            message.addPackageStatus(report);
        }
        LOGGER.debug("Notifying package status to server \n\t Status report: {}", message);
        message.markLastEntry();
        return statusSender.send(message);
    }

    public synchronized void onPackageInstalled(PackageDescriptor descriptor) {
        // When the device is not configured, nothing is stored, published or sent.
        if (enrollment.isConfigured()) {
            LOGGER.debug("Installed {}, updating DB", descriptor);
            PackageStatusReport report =
                    new PackageStatusReport(descriptor.getPackageName(),
                            descriptor.getCertificateInfo().isUnset() ? "" : descriptor.getCertificateInfo().getId(),
                            DateUtils2.toFileTime(System.currentTimeMillis()),
                            descriptor.getAction().getCommand(),
                            descriptor.getResult().getProtocolErrorCode(),
                            descriptor.getName(),
                            descriptor.getSize() > 0,
                            descriptor.getVersionCode());

            var messageBundle = new MessageBundle();
            messageBundle.put("descriptor", descriptor);
            messageBus.publish(new Message2("net.quaritor.mobicontrol.PACKAGE_STATUS_UPDATED", "", messageBundle));
            reportPackageStatus(descriptor);
            boolean result = reportStatus(report);
            // The send result is saved with the report, so a failed send leaves it unreported for
            // the next sync.
            packageRepository.saveReport(report, result);
        } else {
            LOGGER.debug("Skip reporting package status due to not being enrolled");
        }
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        LOGGER.debug("{}", message);
        // The wipe check returns early, so no sync follows a wipe.
        if (message.isAction("net.sotimobicontrol.POST_AGENT_WIPE")) {
            packageRepository.deleteAll();
            return;
        }
        if (message.isActionWithValue("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", "connected")) {
            scheduleSync();
        } else if (message.isAction("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED")) {
            SyncResult result = SyncResult.fromMessageData(message.getBundle());
            // Only error code 0 clears reported reports and triggers a sync; any other code leaves
            // storage unchanged.
            if (result.getError() == 0) {
                packageRepository.deleteReported();
                scheduleSync();
            }
        }
    }
}
