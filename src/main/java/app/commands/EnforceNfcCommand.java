/*
 * Runs a script command that switches the persisted NFC feature on or off from a single argument.
 * Every failure, whether a wrong argument count or a FeatureControlException, is logged and
 * returned as ScriptResult.FAILED instead of being thrown.
 */
package app.commands;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import galberia.feature.PersistNfcFeature;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This command is used to enforce nfc settings from the user
 */
public class EnforceNfcCommand implements CommandRunner {
    public static final String COMMAND_NAME = "enforcenfc";
    private static final int EXPECTED_ARG_COUNT = 1;
    private static final Logger LOG = LoggerFactory.getLogger(EnforceNfcCommand.class);

    private final PersistNfcFeature nfcFeatureController;

    @Inject
    public EnforceNfcCommand(final PersistNfcFeature nfcFeatureController) {
        this.nfcFeatureController = nfcFeatureController;
    }

    @Override
    public ScriptResult execute(final String[] args) throws ShebangException {
        LOG.debug("begin - arguments: [{}]", Arrays.toString(args));
        // Starts as FAILED so that both the bad-argument branch and the caught exception return it
        // unchanged; only a completed setFeatureState turns it into OK.
        ScriptResult scriptResult = ScriptResult.FAILED;
        try {
            if (args != null && (args.length == EXPECTED_ARG_COUNT)) {
                // "1" enables the feature; any other single value, such as "0" or "yes", disables
                // it.
                nfcFeatureController.setFeatureState(ENABLE_ARG.equals(args[0]));
                scriptResult = ScriptResult.OK;
            } else {
                LOG.error("Expecting 1 parameter, {} [0/1]", COMMAND_NAME);
            }
        } catch (FeatureControlException e) {
            LOG.warn("exception was thrown while executing {}", COMMAND_NAME, e);
        }
        return scriptResult;
    }

    protected static final String ENABLE_ARG = "1";
}
