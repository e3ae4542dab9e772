package net.quaritor.mobicontrol.reporting;

import com.google.inject.Binding;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.agent2.PhoneIdentifiers;
import comm.messages.CommMessageSender;
import net.quaritor.comm.CommInstallStatusMsg;
import policy.feature.FeatureReportDescriptor;
import policy.feature.ReportSink;
import policy.feature.ReportStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the feature reports that are ready (READY_TO_SEND) to the deployment server, one payload
 * type a message (the install status message, 26, under the device id), and deletes each report
 * once its message went out. A report that cannot go out (no connection, no device id yet) stays
 * ready for the next flush. The device id is the bound {@link PhoneIdentifiers}', looked up when a
 * report is sent, since the agents without telephony bind none at start.
 */
public class ServerFeatureReporter implements ReportSink {

    private static final Logger LOG = LoggerFactory.getLogger(ServerFeatureReporter.class);

    private final FeatureReportDao dao;
    private final CommMessageSender sender;
    private final Injector injector;

    @Inject
    public ServerFeatureReporter(final FeatureReportDao dao, final CommMessageSender sender, final Injector injector) {
        this.dao = dao;
        this.sender = sender;
        this.injector = injector;
    }

    /**
     * The service is about to delete these reports: those of them still waiting to be sent go out
     * first, so that the server learns their last status.
     */
    @Override
    public synchronized void submit(final Set<String> reports) {
        final List<FeatureReportDescriptor> ready = new ArrayList<>();
        for (FeatureReportDescriptor report : dao.findByIds(reports)) {
            if (report.getReportStatus() == ReportStatus.READY_TO_SEND) {
                ready.add(report);
            }
        }
        if (!ready.isEmpty()) {
            send(ready);
        }
    }

    @Override
    public synchronized void flush() {
        List<FeatureReportDescriptor> batch = dao.getPendingBatch();
        while (!batch.isEmpty() && send(batch)) {
            batch = dao.getPendingBatch();
        }
    }

    private boolean send(final List<FeatureReportDescriptor> reports) {
        final String deviceId = deviceId();
        if (deviceId == null) {
            LOG.debug("No device id yet, {} reports wait", reports.size());
            return false;
        }
        final CommInstallStatusMsg message = new CommInstallStatusMsg(deviceId);
        final List<String> ids = new ArrayList<>();
        for (FeatureReportDescriptor report : reports) {
            message.addReport(report);
            ids.add(report.getId());
        }
        if (!sender.send(message)) {
            LOG.debug("{} reports not sent, they wait for the next flush", reports.size());
            return false;
        }
        dao.deleteByIds(ids);
        return true;
    }

    private String deviceId() {
        final Binding<PhoneIdentifiers> binding = injector.getExistingBinding(com.google.inject.Key.get(PhoneIdentifiers.class));
        return binding == null ? null : binding.getProvider().get().getDeviceId();
    }
}
