/*
 * Script command, registered as "reset_elm_license", that ignores all its arguments and calls the
 * bound SamsungLicenseStateProcessor's wipe(). It always reports OK.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reset all license states to initial condition
 */
public class ResetElmLicenseCommand implements CommandRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResetElmLicenseCommand.class);
    public static final String NAME = "reset_elm_license";
    private final SamsungLicenseStateProcessor licenseStateProcessor;

    @Inject
    public ResetElmLicenseCommand(final SamsungLicenseStateProcessor licenseStateProcessor) {
        this.licenseStateProcessor = licenseStateProcessor;
    }

    @Override
    public ScriptResult execute(final String[] strings) {
        LOGGER.debug("resetting ELM license state");
        // Any failure handling lies inside wipe(), because this method returns OK on every path
        // that returns normally.
        licenseStateProcessor.wipe();
        return ScriptResult.OK;
    }
}
