/*
 * Base for admin features that re-apply an antivirus license when the agent starts and clear state
 * when the agent is wiped. On the post-startup bus message, agentStart hands the subclass's
 * activateOnAgentStart to the execution pipeline as a task. A LicenseActivationException from that
 * task is logged with the feature name and not rethrown. An agent wipe message goes through wipe
 * to doWipe, and rollback only logs. Subclasses supply activation, the feature name, the enabled
 * check, an empty-config apply and cleanup, and they use the schedule processor held in
 * ssProcessor.
 */
package net.quaritor.mobicontrol.shield;

import execution.Pipeline;
import execution.SimpleTask;
import app.feature.FeatureException;
import app.feature.PayloadExecutor;
import app.feature.ReportingAdminFeature;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.settings.SectionPayload;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.activation.SsScheduleProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseAntivirusProcessor extends ReportingAdminFeature {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseAntivirusProcessor.class);

    /**
     * Set once in the constructor and shared with subclasses; the final modifier keeps the same
     * processor for the feature's lifetime.
     */
    protected final SsScheduleProcessor ssProcessor;

    protected BaseAntivirusProcessor(
            SsScheduleProcessor ssProcessor,
            AdminContext adminContext,
            Pipeline executionPipeline,
            PayloadExecutor payloadExecutor,
            SectionPayload currentPayload) {
        super(adminContext, executionPipeline, payloadExecutor, currentPayload);

        this.ssProcessor = ssProcessor;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void agentStart() {
        // Activation is queued as a pipeline task instead of running inline inside the bus
        // subscriber method.
        getExecutionPipeline().execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                try {
                    activateOnAgentStart();
                } catch (LicenseActivationException e) {
                    LOGGER.error("failed to re-apply feature: {}", getFeatureName(), e);
                }
            }
        });
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.agentWipe")})
    @Override
    public void wipe() throws FeatureException {
        doWipe();
    }

    @Override
    protected void doRollback() throws FeatureException {
        LOGGER.debug("rollback done");
    }

    protected abstract void activateOnAgentStart() throws LicenseActivationException;

    protected abstract String getFeatureName();

    protected abstract boolean isEnabled();

    protected abstract void applyEmptyConfig();

    protected abstract void clean();

}
