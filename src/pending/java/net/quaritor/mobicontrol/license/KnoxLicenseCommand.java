/*
 * Script command __knoxlicense that drives KLMS activation from positional arguments. "cancel"
 * deletes pending actions, and "activate id key" with an optional "kpe" passes the id, key and KPE
 * flag to KnoxLicenseProcessor.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.RuntimeTypeMarkerB;
import app.script.ScriptResult;

import commands.ParsedArguments;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KLMS lifecycle management command.
 */
@RuntimeTypeMarkerB
public class KnoxLicenseCommand implements CommandRunner {

    public static final String NAME = "__knoxlicense";

    private static final String ACTIVATE_PARAM = "activate";
    private static final String CANCEL_PARAM = "cancel";
    private static final String KPE_ACTIVATION = "kpe";
    /**
     * Zero-based index of the optional fourth positional argument.
     */
    private static final int KPE_ARGUMENT_POSITION = 3;

    private static final Logger LOGGER = LoggerFactory.getLogger(KnoxLicenseCommand.class);

    private final KnoxLicenseProcessor licenseProcessor;

    /**
     * Constructor
     *
     * @param licenseProcessor {@link KnoxLicenseProcessor}
     */
    @Inject
    public KnoxLicenseCommand(final KnoxLicenseProcessor licenseProcessor) {
        this.licenseProcessor = licenseProcessor;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        // Never reassigned, so every path returns OK, including empty input and unknown
        // sub-commands.
        ScriptResult result = ScriptResult.OK;

        final ParsedArguments parsedArguments = new ParsedArguments(arguments);
        // With no positional arguments, only a warning is logged.
        if (parsedArguments.getPositionalArguments().isEmpty()) {
            LOGGER.warn("{} command requires at least one parameter", NAME);
        } else {
            // A first argument other than cancel or activate matches neither branch and does
            // nothing.
            if (CANCEL_PARAM.equals(parsedArguments.getPositionalArgument(0))) {
                licenseProcessor.deletePendingActions();
            } else if (ACTIVATE_PARAM.equals(parsedArguments.getPositionalArgument(0))) {
                final String licenseId = parsedArguments.getPositionalArgument(1);
                final String licenseKey = parsedArguments.getPositionalArgument(2);
                // check kpe arg existence and its value
                final boolean kpeLicense = (parsedArguments.getPositionalArguments()
                        .size() > KPE_ARGUMENT_POSITION) && KPE_ACTIVATION.equals(
                        parsedArguments.getPositionalArgument(KPE_ARGUMENT_POSITION));
                // "activate A B kpe" gives four arguments, and index 3 equals kpe, so kpeLicense
                // is true. "activate A B" has size 3, which is not above 3, so the flag is false.
                // Any other fourth word also gives false.
                licenseProcessor.activateLicence(licenseId, licenseKey, kpeLicense);
            }
        }
        return result;
    }
}
