package mitano;

import commands.FeatureApplyHandler;

import javax.inject.Inject;

import net.quaritor.mobicontrol.mitano.MitaNoProcessor;

/**
 * Handles the "Webclips" apply command with the injected MitaNoProcessor.
 */
public class MitaNoApplyCommand extends FeatureApplyHandler {
    /**
     * The command name
     */
    public static final String COMMAND_NAME = "Webclips";

    @Inject
    public MitaNoApplyCommand(MitaNoProcessor mitaNoProcessor) {
        super(mitaNoProcessor);
    }
}
