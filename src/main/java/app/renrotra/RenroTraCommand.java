/*
 * Apply command handler that hands RenroTraPolicy to the shared feature apply handler.
 */
package app.renrotra;

import commands.FeatureApplyHandler;

import javax.inject.Inject;

/**
 * Apply command handler.
 */
public class RenroTraCommand extends FeatureApplyHandler {
    final static String SCOPE_KEY = "RenroTra";

    @Inject
    public RenroTraCommand(final RenroTraPolicy policy) {
        super(policy);
    }
}
