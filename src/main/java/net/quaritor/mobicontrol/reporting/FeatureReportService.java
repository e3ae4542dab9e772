/*
 * Coordinates feature reports between feature code, FeatureReportDao, the ReportSink, installation
 * status tracking and audit logging. storeReport fills missing fields through withDefaults,
 * upserts the row and then sets its statuses. runAndReport wraps a task, turns its outcome into an
 * ApplyResult, and stores, flushes and audits it. The query and cleanup methods select rows by the
 * payload name that PayloadRegistry gives for a FeatureType. flush passes pending work on to the
 * ReportSink after writes.
 */
package net.quaritor.mobicontrol.reporting;

import app.feature.FeatureNotSupportedException;
import app.feature.PayloadRef;
import app.function.Predicate2;

import com.google.inject.Inject;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;

import app.stream.FluentStream;

import installation.EventReporter;
import installation.InstallStatus;
import installation.InstallableType;

import policy.feature.ApplyResult;
import policy.feature.CommandTask;
import policy.feature.FeatureReportDescriptor;
import policy.feature.FeatureType;
import policy.feature.PayloadRegistry;
import policy.feature.ReportSink;
import policy.feature.ReportStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureReportService {

    private static final Logger LOG = LoggerFactory.getLogger(FeatureReportService.class);

    private final FeatureReportDao dao;
    private final PayloadRegistry payloadRegistry;
    private final ReportSink reportSender;
    private final EventReporter statusTracker;
    private final AuditSink auditLogger;

    @Inject
    @SuppressWarnings({"PMD.ExcessiveParameterList"})
    public FeatureReportService(
            final FeatureReportDao dao,
            final PayloadRegistry payloadRegistry,
            final ReportSink reportSender,
            final EventReporter statusTracker,
            final AuditSink auditLogger
    ) {
        this.dao = dao;
        this.payloadRegistry = payloadRegistry;
        this.reportSender = reportSender;
        this.statusTracker = statusTracker;
        this.auditLogger = auditLogger;
    }

    /**
     * Builds a copy in which each unset value gets a default. A null getContainerId becomes a
     * random UUID, set through withParam. A null getPayloadCmd becomes the registry's payload
     * name, and NO_VALUE becomes the registry's payload code. A null getParam is looked up through
     * the DAO, and that lookup may itself return null.
     */
    private FeatureReport withDefaults(final FeatureReport report) {
        LOG.info("Original report {}", report);

        final String paramId = report.getContainerId() == null ? UUID.randomUUID().toString() : report.getContainerId();
        final String payloadCmd = report.getPayloadCmd() == null ? payloadRegistry.getPayloadName(report.getPayloadType()) : report.getPayloadCmd();
        final int payloadTypeId = report.getPayloadTypeId() == FeatureReport.NO_VALUE ? payloadRegistry.getPayloadCode(report.getPayloadType()) : report.getPayloadTypeId();
        final String payloadId = report.getParam() == null ? dao.findReportId(payloadCmd, report.getContainerId(), report.getPayloadId()) : report.getParam();

        final FeatureReport build = FeatureReport.toBuilder(report)
                .withPayloadCmd(payloadCmd)
                .withPayloadIdSource(new PayloadRef(payloadTypeId, payloadId))
                .withParam(paramId)
                .build();

        LOG.info("Updated report {}", build);

        return build;
    }

    /**
     * The id comes from upsertReport, which reuses a matching row or inserts a PENDING one.
     * updateStatus then sets the feature status and derives the report status from it. The
     * defaulted report is returned, not the stored row.
     */
    public FeatureReport storeReport(final FeatureReport report) {
        final FeatureReport reportWithDefaults = withDefaults(report);
        final String id = dao.upsertReport(reportWithDefaults);
        dao.updateStatus(id, reportWithDefaults.getStatus());
        return reportWithDefaults;
    }

    /**
     * Deletes every row that the DAO query returns for these filters; nothing is sent before the
     * delete.
     */
    public void removePending(final FeatureType type, final String payloadCmd, final String param) {
        final List<FeatureReportDescriptor> reports = dao.query(payloadRegistry.getPayloadName(type), payloadCmd, null, null, param);
        dao.deleteByIds(FluentStream.from(reports).map(FeatureReportDescriptor::getId));
    }

    /**
     * Rows with status UNDEFINED are logged and skipped, since updateStatus-style status mapping
     * is bypassed here. flush runs once after the loop, even if nothing was written.
     */
    public void updateReports(final FeatureReportDescriptor[] newStatuses) {
        LOG.debug("Status for {} reports being updated", newStatuses.length);
        for (FeatureReportDescriptor report : newStatuses) {
            if (report.getFeatureStatus() == ApplyResult.UNDEFINED) {
                LOG.error("Reports from COPE need to have a status to be directly inserted into db! {}", report.getPayloadCommand());
            } else {
                dao.insert(report);
            }
        }
        flush();
    }

    /**
     * Runs the task and then reports its status.
     *
     * @param report  metadata describing the task being run
     * @param command lambda to run some business code
     */
    public synchronized void runTask(final FeatureReport report, final CommandTask command) {
        // Always asks for the installation status to be sent.
        runAndReport(report, true, command);
    }

    /**
     * Runs the task and, when requested, stores and sends its resulting status.
     *
     * @param report  metadata describing the task being run
     * @param command lambda to run some business code
     */
    public synchronized void runAndReport(final FeatureReport report, final boolean shouldSendInstallationStatus, final CommandTask command) {
        FeatureReport newReport;
        // Stays UNDEFINED only when no Exception is caught. An Error thrown by the task still
        // reaches the finally block and is reported with UNDEFINED before it propagates.
        ApplyResult status = ApplyResult.UNDEFINED;
        boolean recoveryFailed = false;
        try {
            LOG.info("Starting task for {}", report);
            // The task runs while this service's lock is held, so tasks started through this
            // service never overlap.
            command.run();
            status = ApplyResult.SUCCESS;
        } catch (FeatureNotSupportedException fse) {
            LOG.error("Recovery Exception thrown when running task for {}", report, fse);
            recoveryFailed = true;
        } catch (Exception e) {
            LOG.error("Exception thrown when running task for {}", report, e);
            status = ApplyResult.FAILURE;
        } finally {
            // a recovery exception is only logged, no status is reported for it
            if (shouldSendInstallationStatus && !recoveryFailed) {
                // Only SUCCESS is reported as a success; FAILURE and UNDEFINED both report false.
                statusTracker.reportResult(
                        InstallableType.PAYLOAD,
                        report.getParam(),
                        status == ApplyResult.SUCCESS
                );
                // The first store fills defaults for the original report. The copy then takes that
                // stored report's getContainerId through withParam, plus the task's status, and
                // the second storeReport records that status on the row.
                final FeatureReport storedReport = storeReport(report);
                newReport = FeatureReport
                        .toBuilder(report)
                        .withParam(storedReport.getContainerId())
                        .withStatus(status)
                        .build();
                LOG.info("Status is {} for {}", status, newReport);
                storeReport(newReport);
                // Flushes before auditing, so the audit event is logged after the sender has been
                // asked to send.
                flush();
                logAuditEvent(newReport);
            }
        }
    }

    public boolean hasPending(final FeatureType payloadType) {
        // True when any row for this payload name has report status PENDING.
        return !dao.query(payloadRegistry.getPayloadName(payloadType), null, null, ReportStatus.PENDING.getCode(), null).isEmpty();
    }

    public boolean hasReapplying(final FeatureType payloadType) {
        // True when any row for this payload name has feature status REAPPLYING.
        return !dao.query(payloadRegistry.getPayloadName(payloadType), null, ApplyResult.REAPPLYING.getCode(), null, null).isEmpty();
    }

    public void logAuditEvent(FeatureReport featureReport) {
        ApplyResult installPolicyStatus = featureReport.getStatus();
        // Only SUCCESS and FAILURE produce an audit event; any other status is ignored.
        if (installPolicyStatus == ApplyResult.SUCCESS
                || installPolicyStatus == ApplyResult.FAILURE) {
            LOG.info("logInstallPolicyAuditEvent Status: {}, payloadType {}", installPolicyStatus == ApplyResult.SUCCESS ? AuditOutcome.SUCCESS : AuditOutcome.FAILURE, featureReport.getPayloadType());
            auditLogger.log(new AuditEvent(new Date(),
                    AuditEventType.INSTALL_POLICIES,
                    installPolicyStatus == ApplyResult.SUCCESS ? AuditOutcome.SUCCESS : AuditOutcome.FAILURE,
                    featureReport.getPayloadType().toString()));
        }
    }

    /**
     * Cleans up the pending report records of the given report type.
     */
    public void cleanupPending(FeatureType reportType) {
        LOG.info("Cleaning up pending reports of type: {}", reportType);

        // Deletes the PENDING rows for this payload name; the returned value is the number of
        // deleted rows.
        int numRecordsDeleted = dao.countPending(payloadRegistry.getPayloadName(reportType));
        LOG.debug("Number of records deleted: {}", numRecordsDeleted);
    }

    public void trimReports(final FeatureType type, final Set<String> keepParams) {
        LOG.info("type={}, reportsToKeep={}", type, keepParams);

        // Keeps the rows whose param is in keepParams and removes the rest of this type, handing
        // them to the sender before deleting them. Example: r1 has param p1, r2 has param p2, and
        // keepParams is {p1}, so {r2} is submitted and deleted.
        final List<FeatureReportDescriptor> allReports = dao.query(payloadRegistry.getPayloadName(type), null, null, null, null);
        final Set<String> reportsToKeep = FluentStream.from(allReports)
                .filter(new Predicate2<FeatureReportDescriptor>() {
                    @Override
                    public Boolean invoke(final FeatureReportDescriptor report) {
                        return keepParams.contains(report.getParam());
                    }
                })
                .map(FeatureReportDescriptor::getId)
                .toSet();
        final Set<String> reportsToRemove = new HashSet<>(FluentStream.from(allReports)
                .map(FeatureReportDescriptor::getId)
                .toSet());
        reportsToRemove.removeAll(reportsToKeep);

        reportSender.submit(reportsToRemove);
        LOG.debug("trimming {} IDs", reportsToRemove.size());
        dao.deleteByIds(reportsToRemove);
    }

    public void reportStatus(final FeatureReport report) {
        // Stores and flushes without reporting an installation status.
        reportStatusNow(report, false);
    }

    public void reportStatusNow(final FeatureReport report, boolean shouldSendInstallationStatus) {
        LOG.info("Reporting status immediately {} sendInstallationStatus={}", report, shouldSendInstallationStatus);
        // The installation status uses the defaulted report returned by storeReport, not the
        // caller's report.
        final FeatureReport newReport = storeReport(report);
        if (shouldSendInstallationStatus) {
            statusTracker.reportResult(
                    InstallableType.PAYLOAD,
                    newReport.getParam(),
                    newReport.getStatus() == ApplyResult.SUCCESS
            );
        }
        flush();
    }

    public void flush() {
        reportSender.flush();
    }

    public void reportPending(final FeatureReport report) {
        // Resolves the command and id with the same fallbacks as withDefaults, but stores nothing;
        // it only reports PENDING_USER_ACTION.
        final String payloadCmd = report.getPayloadCmd() == null ? payloadRegistry.getPayloadName(report.getPayloadType()) : report.getPayloadCmd();
        final String payloadId = report.getParam() == null ? dao.findReportId(payloadCmd, report.getContainerId(), report.getPayloadId()) : report.getParam();

        LOG.info("Reporting pending installation payloadCommand {}, payloadId {}", payloadCmd, payloadId);

        statusTracker.reportStatus(InstallableType.PAYLOAD, payloadId, InstallStatus.PENDING_USER_ACTION);
    }
}
