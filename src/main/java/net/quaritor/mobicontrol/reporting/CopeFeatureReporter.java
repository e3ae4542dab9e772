package net.quaritor.mobicontrol.reporting;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import afw.cope.CopeAgent;
import policy.feature.FeatureReportDescriptor;
import policy.feature.ReportSink;
import policy.feature.ReportStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The work profile's feature reports: the agent in a COPE work profile has no server connection of
 * its own, so the reports that are ready (READY_TO_SEND) go to the device owner agent
 * ({@link CopeAgent#applyAppFilter}), which sends them on; each report is deleted once the device
 * owner took it. A report that the device owner did not take (not connected) stays ready for the
 * next flush.
 */
public class CopeFeatureReporter implements ReportSink {

    private static final Logger LOG = LoggerFactory.getLogger(CopeFeatureReporter.class);

    private final FeatureReportDao dao;
    private final CopeAgent deviceOwner;

    @Inject
    public CopeFeatureReporter(final FeatureReportDao dao, final CopeAgent deviceOwner) {
        this.dao = dao;
        this.deviceOwner = deviceOwner;
    }

    /**
     * The service is about to delete these reports: those of them still waiting to be sent go to
     * the device owner first.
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
        if (!deviceOwner.applyAppFilter(reports)) {
            LOG.debug("{} reports not taken by the device owner, they wait for the next flush", reports.size());
            return false;
        }
        final List<String> ids = new ArrayList<>();
        for (FeatureReportDescriptor report : reports) {
            ids.add(report.getId());
        }
        dao.deleteByIds(ids);
        return true;
    }
}
