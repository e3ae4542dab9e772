package net.quaritor.mobicontrol.phone;

import app.feature.Feature;

import com.google.inject.Inject;

import commands.FeatureApplyHandler;

/**
 * Handler of apply for the call restriction feature on Samsung devices.
 */
public class SamsungApplyCallRestrictionHandler extends FeatureApplyHandler {

    /**
     * @param processor call restriction apply processor
     */
    @Inject
    public SamsungApplyCallRestrictionHandler(@CallRestriction final Feature processor) {
        // Takes the Feature bound under the CallRestriction qualifier instead of the default no-op
        // processor.
        super(processor);
    }
}
