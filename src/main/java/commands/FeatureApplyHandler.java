package commands;

import app.feature.Feature;
import app.feature.FeatureException;
import app.script.ScriptResult;

/**
 * Maps arguments to feature actions. No arguments applies the feature, and "wipe" as the first
 * argument wipes it. Anything else returns FAILED without calling the feature.
 */
public class FeatureApplyHandler implements ArgumentHandler {

    protected static final String FEATURE_WIPE = "wipe";

    private final Feature featureProcessor;

    public FeatureApplyHandler(final Feature featureProcessor) {
        this.featureProcessor = featureProcessor;
    }

    @Override
    public ScriptResult apply(final String[] args) throws CommandException {
        try {
            if (args.length == 0) {
                apply();
                return ScriptResult.OK;
            }

            if (args.length > 0 && FEATURE_WIPE.equals(args[0])) {
                wipe();
                return ScriptResult.OK;
            }
        } catch (final FeatureException e) {
            // Feature failures are rethrown as CommandException rather than returned as FAILED.
            throw new CommandException(e);
        }

        return ScriptResult.FAILED;
    }

    /**
     * Wipe the feature in order to remove configurations
     * that was applied by apply() method.
     *
     * @throws FeatureException in case wipe failed
     */
    protected void wipe() throws FeatureException {
        featureProcessor.wipe();
    }

    /**
     * Apply the feature.
     *
     * @throws FeatureException in case apply finished with errors.
     */
    protected void apply() throws FeatureException {
        featureProcessor.apply();
    }
}
