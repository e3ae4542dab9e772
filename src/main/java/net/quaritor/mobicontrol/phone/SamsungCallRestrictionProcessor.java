/*
 * Carries out call restriction as a Feature by handing work to an execution pipeline. apply reads
 * the stored restriction from CallRestrictionStorage and passes it to CallRestrictionManager,
 * while wipe and rollback both remove the policy through the same manager. Each public method only
 * builds a task and passes it to Pipeline.execute, and the manager calls happen inside that task.
 */
package net.quaritor.mobicontrol.phone;

import app.feature.Feature;
import app.feature.FeatureException;

import com.google.inject.Inject;

import execution.Pipeline;
import execution.SimpleTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies call restriction for Samsung.
 */
public class SamsungCallRestrictionProcessor implements Feature {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungCallRestrictionProcessor.class);

    private final CallRestrictionManager callRestrictionManager;
    private final CallRestrictionStorage storage;
    private final Pipeline executionPipeline;

    @Inject
    public SamsungCallRestrictionProcessor(final CallRestrictionManager callRestrictionManager,
                                           final CallRestrictionStorage storage,
                                           final Pipeline executionPipeline) {
        this.callRestrictionManager = callRestrictionManager;
        this.storage = storage;
        this.executionPipeline = executionPipeline;
    }

    /**
     * Storage is read when the task runs, not when apply is called, so the policy applied is
     * whatever is stored at run time.
     */
    private void doApply() {
        LOGGER.debug("performing apply");
        callRestrictionManager.applyPolicy(storage.read());
    }

    private void doWipe() {
        LOGGER.debug("performing wipe");
        callRestrictionManager.removePolicy();
    }

    @Override
    public void apply() throws FeatureException {
        LOGGER.debug("Submitting policy");
        // The anonymous SimpleTask defers doApply to the pipeline, and executeInternal returns
        // nothing for its result type.
        executionPipeline.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                doApply();
            }
        });
    }

    /**
     * Rollback has no separate undo step: it submits the same wipe task, which removes the policy
     * rather than restoring an earlier one.
     */
    @Override
    public void rollback() throws FeatureException {
        wipe();
    }

    @Override
    public void wipe() throws FeatureException {
        LOGGER.debug("Submitting policy wipe");

        executionPipeline.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                doWipe();
            }
        });
    }

}
