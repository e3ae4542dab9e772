/*
 * Carries out feature state changes by calling wipe, rollback or apply on a PolicyStep, logging
 * before and after each call. Any Throwable from the step goes to a handler for that operation.
 * Each handler logs the failure unless it is a FeatureControlException, then sends a
 * FEATURE_NOT_SUPPORTED message on the message bus with the step's keys joined by commas. Failures
 * from the step are never rethrown to the caller.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ds.message.BusMessageFactory;
import app.messagebus.MessageBus;
import comm.messages.LogEventType;
import app.text.Joiner2;

public class FeatureHandler implements FeatureStateListener {
    private static final Logger LOG = LoggerFactory.getLogger(FeatureHandler.class);

    private final MessageBus statusReporter;
    private final BusMessageFactory errorFactory;

    @Inject
    public FeatureHandler(MessageBus statusReporter,
                          BusMessageFactory errorFactory) {
        this.statusReporter = statusReporter;
        this.errorFactory = errorFactory;
    }

    @Override
    public void enableFeature(PolicyStep policyStep) {
        // Enabling a feature means wiping the step, not applying it.
        try {
            LOG.debug("- wiping - {}", policyStep.getKeys());
            policyStep.wipe();
            LOG.debug("- wiping - {} - done", policyStep.getKeys());
        } catch (Throwable error) {
            // The catch is for Throwable, not Exception, so errors are also reported instead of
            // escaping.
            handleWipeFailure(policyStep, error);
        }
    }

    @Override
    public void disableFeature(PolicyStep policyStep) {
        try {
            LOG.debug("[rollbackHandler] - rolling back - {}", policyStep.getKeys());
            policyStep.rollback();
            LOG.debug("[rollbackHandler] - rolling back - {} - done", policyStep.getKeys());
        } catch (Throwable error) {
            handleRollbackFailure(policyStep, error);
        }
    }

    @Override
    public void refreshFeature(PolicyStep policyStep) {
        try {
            LOG.debug("Applying - {}", policyStep.getKeys());
            policyStep.apply();
            LOG.debug("Applying - {} - done", policyStep.getKeys());
        } catch (Throwable error) {
            handleApplyFailure(policyStep, error);
        }
    }

    protected void handleApplyFailure(PolicyStep policyStep, Throwable error) {
        if (!(error instanceof FeatureControlException)) {
            // This log call passes only the keys; the rollback handler also passes the throwable.
            LOG.error("- applying - {}", policyStep.getKeys());
        }

        // For example, a step with keys A and B produces the details string A,B.
        reportFailure(Joiner2.on(",").join(policyStep.getKeys()));
    }

    protected void handleRollbackFailure(PolicyStep policyStep, Throwable error) {
        // As with apply and wipe: a FeatureControlException is only reported, while any
        // other failure is also logged.
        if (!(error instanceof FeatureControlException)) {
            LOG.error("- rolling back - {}", policyStep.getKeys(), error);
        }

        reportFailure(Joiner2.on(",").join(policyStep.getKeys()));
    }

    protected void handleWipeFailure(PolicyStep policyStep, Throwable error) {
        if (!(error instanceof FeatureControlException)) {
            LOG.error("- wiping - {}", policyStep.getKeys());
        }

        reportFailure(Joiner2.on(",").join(policyStep.getKeys()));
    }

    /**
     * All three operations send the same FEATURE_NOT_SUPPORTED type, so the message type alone
     * does not show which operation failed.
     */
    protected void reportFailure(String details) {
        statusReporter.send(
                errorFactory.createMessage(details, LogEventType.FEATURE_NOT_SUPPORTED)
        );
    }
}
