/*
 * Runs feature payloads with status reporting by wrapping the work in a task bound to the admin
 * context and handing it to the pipeline. The public entry points narrow to executeAndReport, with
 * reportNow true and, for executeWithoutBundle, a null bundle. The report service is shared with
 * callers through getReporter, and pending-installation status is sent directly without the
 * pipeline.
 */
package app.feature;

import com.google.inject.Inject;

import app.util2.KeyValueStore;
import execution.Pipeline;
import execution.SimpleTask;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import policy.feature.CommandTask;
import policy.feature.FeatureType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayloadExecutor {
  private static final Logger logger = LoggerFactory.getLogger(PayloadExecutor.class);
  
  private final AdminContext adminContext;

  private final Pipeline taskRunner;
  private final FeatureReportService reporter;

  @Inject
  public PayloadExecutor(AdminContext adminContext, Pipeline taskRunner, FeatureReportService reporter) {
    this.adminContext = adminContext;
    this.taskRunner = taskRunner;
    this.reporter = reporter;
  }

  public void executeWithReporting(final FeatureType type, PayloadIdentity payload, KeyValueStore bundle, CommandTask commandTask) {
    executeAndReport(type, payload, bundle, true, commandTask);
  }

  public void executeAndReport(final FeatureType payloadType, final PayloadIdentity payload, final KeyValueStore bundle, final boolean reportNow, final CommandTask commandTask) {
      // The payload must be non-null, since its type id is read here on the caller's thread.
      logger.debug("PayloadType = {} PayloadTypeId = {}", payloadType, payload.getPayloadTypeId());

      SimpleTask<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
          @Override
          protected void executeInternal() {
              // The report is created only when the pipeline runs the task, not when this method
              // is called.
              FeatureReport report = FeatureReport.create(payloadType, bundle, payload);
              getReporter().runAndReport(report, reportNow, commandTask);
          }
      };
      // The AdminTask wrapper pairs the work with the injected admin context before the pipeline
      // runs it.
      taskRunner.execute(new AdminTask<>(task, adminContext));
  }
  
  public void executeWithoutBundle(FeatureType type, PayloadIdentity payloadIdentity, CommandTask commandTask) {
    // Always reports immediately, with no bundle for FeatureReport.create to read.
    executeWithReporting(type, payloadIdentity, null, commandTask);
  }

  public FeatureReportService getReporter() {
    return reporter;
  }

  /**
   * Creates the report with a null bundle and calls the reporter on the calling thread, not
   * through the pipeline.
   */
  public void sendPendingInstallationStatus(FeatureType payloadType, PayloadIdentity payload) {
    logger.debug("Sending PendingInstallation Status PayloadType = {} PayloadTypeId = {}", payloadType, payload.getPayloadTypeId());
    FeatureReport report = FeatureReport.create(payloadType, null, payload);
    reporter.reportPending(report);
  }

}
