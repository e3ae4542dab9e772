/*
 * Records a payload failure when run: it stores a FAILURE report, sends a FAILURE install event
 * for the payload id, clears pending state for the feature type and then flushes the reporter. The
 * reporter is taken from the executor once, at construction.
 */
package app.feature;

import execution.SimpleTask;
import installation.EventReporter;
import installation.InstallStatus;
import installation.InstallableType;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import policy.feature.ApplyResult;
import policy.feature.FeatureType;

public class PayloadFailureTask extends SimpleTask<Void, MobiControlException> {

  private final PayloadIdentity payload;
  private final FeatureType payloadType;
  private final FeatureReportService reporter;
  private final EventReporter statusSink;

  public PayloadFailureTask(PayloadExecutor receiver, FeatureType featureType, PayloadIdentity payloadIdentity, EventReporter eventReporter) {
      this.payloadType = featureType;
      this.payload = payloadIdentity;
      this.statusSink = eventReporter;
      this.reporter = receiver.getReporter();
  }

  @Override
  protected void executeInternal() {
      // The failure report is stored first, so the later flush includes it.
      this.reporter.storeReport(FeatureReport.newBuilder(this.payloadType).withPayloadIdSource(this.payload).withStatus(ApplyResult.FAILURE).build());
      this.statusSink.report(InstallableType.PAYLOAD, this.payload.getPayloadId(), InstallStatus.FAILURE);
      // Pending entries for this feature type are cleared before flushing.
      this.reporter.cleanupPending(this.payloadType);
      this.reporter.flush();
  }
}
