/*
 * Script command handler registered under wipeeas. It ignores its arguments, asks
 * EmailProfileInstaller to wipe and returns OK. A FeatureException from the wipe is rethrown
 * wrapped in a CommandException.
 */
package email.sync;

import com.google.inject.Inject;

import app.email.EmailProfileInstaller;
import app.feature.FeatureException;
import app.script.ScriptResult;
import commands.ArgumentHandler;
import commands.CommandException;

/**
 * Handles the implementation of the EAS-wipe command
 */
public class WipeEasHandler implements ArgumentHandler {
    /**
     * The command to invoke an EAS-wipe command
     */
    public static final String WIPE_COMMAND = "wipeeas";

    private final EmailProfileInstaller wiper;

    @Inject
    public WipeEasHandler(EmailProfileInstaller wiper) {
        this.wiper = wiper;
    }

    @Override
    public ScriptResult apply(String[] args) throws CommandException {

        try {
            wiper.wipe();
            return ScriptResult.OK;
        } catch (FeatureException e) {
            throw new CommandException(e);
        }
    }
}
