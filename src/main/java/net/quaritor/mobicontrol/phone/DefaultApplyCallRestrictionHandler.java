package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import commands.FeatureApplyHandler;

/**
 * Default handler of apply for the call restriction feature.
 */
public class DefaultApplyCallRestrictionHandler extends FeatureApplyHandler {
    /**
     * @param processor default call restriction apply processor
     */
    @Inject
    public DefaultApplyCallRestrictionHandler(final DefaultCallRestrictionProcessor processor) {
        // Hands the no-op processor to the generic apply handler, so applying call restriction
        // succeeds without changing anything.
        super(processor);
    }
}
