package app.feature;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import installation.EventReporter;
import installation.InstallStatus;
import installation.InstallableType;

import execution.Pipeline;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy.feature.CommandTask;
import policy.feature.FeatureType;

/**
 * Queues payload tasks on the execution pipeline, mostly wrapped in an AdminTask with the admin
 * context.
 */
public final class PayloadDispatcher {

    private static final Logger logger = LoggerFactory.getLogger(PayloadDispatcher.class);

    private final AdminContext adminContext;
    private final Pipeline executionPipeline;
    private final PayloadExecutor taskExecutor;
    private final EventReporter statusStore;

    /**
     * Constructs a PayloadDispatcher instance.
     * @param adminContext device admin context
     * @param executionPipeline execution pipeline
     * @param taskExecutor reporter
     */
    @Inject
    public PayloadDispatcher(
            AdminContext adminContext,
            Pipeline executionPipeline,
            PayloadExecutor taskExecutor,
            EventReporter statusStore
    ) {
        this.adminContext = adminContext;
        this.executionPipeline = executionPipeline;
        this.taskExecutor = taskExecutor;
        this.statusStore = statusStore;
    }

    /**
     * Apply the payload if it needs reapplying in the case of anomalous device state
     * @return true if that was the case
     */
    public boolean applyIfNeeded(
            CommandTask task, FeatureType payloadType, PayloadIdentity payload
    ) {
        // The reapplying check comes first, so a type that is both reapplying and pending is
        // reported as failed rather than applied again.
        if (taskExecutor.getReporter().hasReapplying(payloadType)) {
            logger.debug("{} seems to be causing an infinite restart loop." +
                    " Take no action and report as failed.", payloadType);
            executionPipeline.execute(new AdminTask<>(
                    new PayloadFailureTask(taskExecutor, payloadType, payload, statusStore),
                    adminContext
            ));
        }
        else if (taskExecutor.getReporter().hasPending(payloadType)) {
            logger.debug("Device has unexpected state for {} payload. Something must have happened." +
                    " Perhaps agent restart in the middle of applying? Re-applying payload to fix this.", payloadType);
            executionPipeline.execute(new AdminTask<>(
                    new ReapplyingPayloadTask(task, taskExecutor, payloadType, payload, statusStore),
                    adminContext
            ));
        }
        else return false;
        return true;
    }

    /**
     * Reports by payload id, so the identity must carry a payload id.
     */
    public void markPendingUserAction(PayloadIdentity payload) {
        statusStore.report(InstallableType.PAYLOAD, payload.getPayloadId(), InstallStatus.PENDING_USER_ACTION);
    }

    /**
     * Sends report of failed installation.
     * @param taskExecutor manager to use
     * @param storage payload identity
     */
    public void execute(PayloadExecutor taskExecutor, FeatureType payloadType, PayloadIdentity storage) {
        // Unlike the other methods, this is not wrapped in an AdminTask, and it uses the executor
        // passed in rather than the injected one.
        executionPipeline.execute(new PayloadFailureTask(taskExecutor, payloadType, storage, statusStore));
    }

    /**
     * Install a payload using the execution pipeline
     * @param task feature to install
     * @param payloadType the type of the payload
     */
    public void applyPayload(CommandTask task, FeatureType payloadType, PayloadIdentity storage) {
        // A null bundle makes the report hold only the payload type and payload identity.
        applyPayloadWithStatus(task, payloadType, storage, null);
    }

    public void applyPayloadWithStatus(CommandTask task, FeatureType payloadType, PayloadIdentity storage, KeyValueStore bundle) {
        // The bundle may be null; the reporting task then reads nothing from it.
        PayloadReportingTask payloadReportingTask = new PayloadReportingTask(task, taskExecutor, payloadType, storage, bundle,statusStore);
        executionPipeline.execute(new AdminTask<>(payloadReportingTask, adminContext));
    }
}
