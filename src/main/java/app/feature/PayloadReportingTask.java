/*
 * Runs one payload command and records its outcome through the feature report service. Before
 * running, it stores a report with UNDEFINED status and uses that record's container id as the
 * report parameter. After running, it stores a final SUCCESS or FAILURE report and sends the
 * install status keyed by that parameter. It then clears pending entries for the type, flushes the
 * reporter and logs an audit event.
 */
package app.feature;

import app.util2.KeyValueStore;

import installation.EventReporter;
import installation.InstallableType;

import execution.SimpleTask;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy.feature.ApplyResult;
import policy.feature.CommandTask;
import policy.feature.FeatureType;

/**
 * Runs a payload task and reports its result.
 */
public class PayloadReportingTask extends SimpleTask<Void, MobiControlException> {

    private static final Logger logger = LoggerFactory.getLogger(PayloadReportingTask.class);

    private final CommandTask task;
    private final FeatureType payloadType;
    private final PayloadIdentity payload;
    private final KeyValueStore target;
    private final EventReporter statusStore;
    final FeatureReportService reporter;

    public PayloadReportingTask(CommandTask task, PayloadExecutor executor, FeatureType payloadType, PayloadIdentity payload,   KeyValueStore target, EventReporter statusStore) {
        this.task = task;
        this.payloadType = payloadType;
        this.payload = payload;
        this.target = target;
        this.statusStore = statusStore;
        this.reporter = executor.getReporter();
    }

    /**
     * Builds a new builder on each call. The optional bundle adds its values only when it is not
     * null, so the pre-run and final reports start from the same fields.
     */
    FeatureReport.Builder buildReport() {
        FeatureReport.Builder result = FeatureReport.newBuilder(payloadType)
                .withPayloadIdSource(payload);
        if(target != null) {
            result = result.readFrom(target);
        }
        return result;
    }

    /**
     * Stores a report with an undefined status.
     * @return the container id of the stored record
     */
    String getReportKey() {
        // Stored before the task runs, so a record for this payload exists while the command is
        // executing.
        FeatureReport record = reporter.storeReport(buildReport()
                .withStatus(ApplyResult.UNDEFINED).build());

        return record.getContainerId();
    }

    @Override
    protected void executeInternal() {
        String reportKey = getReportKey();
        // The container id of the pre-run record becomes the final report's parameter, which is
        // also the key passed to the status store below.
        FeatureReport.Builder builder = buildReport().withParam(reportKey);
        try {
            task.run();
            builder = builder.withStatus(ApplyResult.SUCCESS);
        }
        catch (FeatureNotSupportedException | FeatureException exception) {
            logger.error("exception in post reporting task type={} id={}", payloadType, builder.build().getPayloadTypeId(), exception);
            builder = builder.withStatus(ApplyResult.FAILURE);
        }
        finally {
            FeatureReport report = builder.build();
            reporter.storeReport(report);
            // The install status is a boolean: true only for SUCCESS, false for FAILURE and for
            // any other status.
            statusStore.report(InstallableType.PAYLOAD, report.getParam(),
                    (report.getStatus() == ApplyResult.SUCCESS)
            );
            // Pending entries for the payload type are cleared after every run, whether it
            // succeeded or not.
            reporter.cleanupPending(payloadType);
            reporter.flush();
            reporter.logAuditEvent(report);
        }
    }

}
