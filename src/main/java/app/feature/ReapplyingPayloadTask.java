/*
 * Payload reporting task that stores a REAPPLYING report and uses it as the report key.
 */
package app.feature;

import installation.EventReporter;
import policy.feature.ApplyResult;
import policy.feature.CommandTask;
import policy.feature.FeatureType;

public class ReapplyingPayloadTask extends PayloadReportingTask {
    public ReapplyingPayloadTask(CommandTask commandTask, PayloadExecutor payloadExecutor, FeatureType featureType, PayloadIdentity payloadIdentity, EventReporter eventReporter) {
        // Passes null for the fifth argument of the parent constructor.
        super(commandTask, payloadExecutor, featureType, payloadIdentity, null, eventReporter);
    }

    @Override
    String getReportKey() {
        // Storing the report is a side effect of fetching the key, and the key returned is the
        // stored report's container id.
        return reporter.storeReport(buildReport().withStatus(ApplyResult.REAPPLYING).build()).getContainerId();
    }
}
