/*
 * Feature lifecycle for phone limits. Apply reads the stored limits and queues a pipeline task
 * that hands call, SMS and data call limits to PhoneLimitsManager in that order. Rollback and wipe
 * queue the same path with PhoneLimitsSettings.noLimits(). The reset methods call the manager
 * directly rather than through the pipeline.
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
 * Applies limits on the number of calls, SMS and data calls
 * through the Knox phone restriction policy.
 */
public class PhoneLimitsProcessor implements Feature {

    private static final Logger LOGGER = LoggerFactory.getLogger(PhoneLimitsProcessor.class);
    private final Pipeline executionPipeline;
    private final PhoneLimitsManager phoneLimitsManager;
    private final PhoneLimitsStorage telephonyLimitStorage;

    @Inject
    public PhoneLimitsProcessor(final PhoneLimitsManager phoneLimitsManager,
                                final PhoneLimitsStorage telephonyLimitStorage,
                                final Pipeline executionPipeline) {
        this.phoneLimitsManager = phoneLimitsManager;
        this.telephonyLimitStorage = telephonyLimitStorage;
        this.executionPipeline = executionPipeline;
    }

    /**
     * Calls, SMS and data limits are set independently; a failure to enable call counting, which
     * PhoneLimitsManager only logs, does not stop the SMS and data steps.
     */
    private void applySettings(final PhoneLimitsSettings phoneLimits) {
        //calls
        phoneLimitsManager.setCallLimits(phoneLimits.getOutgoingCallLimits(), phoneLimits.getIncomingCallLimits());

        //sms
        phoneLimitsManager.setSmsLimits(phoneLimits.getOutgoingSmsLimits(), phoneLimits.getIncomingSmsLimits());

        //data calls
        phoneLimitsManager.setDataCallLimits(phoneLimits.getDataCallLimits());
    }

    @Override
    public void apply() throws FeatureException {
        LOGGER.debug("Applying telephony limits - submit");
        // Read on the caller's thread before the task is queued, so the task applies the settings
        // as they were when apply was called, not when the pipeline runs it.
        final PhoneLimitsSettings settings = telephonyLimitStorage.read();
        executionPipeline.execute(new SimpleTask<Object, FeatureException>() {
            @Override
            protected void executeInternal() {
                LOGGER.debug("Applying telephony limits");
                applySettings(settings);
            }
        });
    }

    public void resetCallsCount() {
        phoneLimitsManager.resetCallsCount();
    }

    public void resetDataCount() {
        phoneLimitsManager.resetDataCount();
    }

    public void resetSmsCount() {
        phoneLimitsManager.resetSmsCount();
    }

    @Override
    public void rollback() throws FeatureException {
        // Rollback does the same as wipe: both queue the no-limits settings rather than restoring
        // any earlier values.
        wipe();
    }

    @Override
    public void wipe() throws FeatureException {
        LOGGER.debug("Removing telelphony limites - submit");
        executionPipeline.execute(new SimpleTask<Object, FeatureException>() {
            @Override
            protected void executeInternal() {
                LOGGER.debug("Removing telelphony limites");
                applySettings(PhoneLimitsSettings.noLimits());
            }
        });
    }
}
