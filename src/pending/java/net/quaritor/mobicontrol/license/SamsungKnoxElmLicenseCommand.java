/*
 * Script command "__knoxelm_license" that takes the first positional argument as a license key and
 * asks SamsungLicenseStateProcessor to activate it as a KNOX ELM license.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;

import java.util.List;

import app.script.RuntimeTypeMarkerB;
import app.script.CommandRunner;
import app.script.ScriptResult;

import commands.ParsedArguments;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Set KnoxELM license script command.
 */
@RuntimeTypeMarkerB
public class SamsungKnoxElmLicenseCommand implements CommandRunner {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungKnoxElmLicenseCommand.class);
    public static final String NAME = "__knoxelm_license";

    private final SamsungLicenseStateProcessor licenseManager;

    @Inject
    public SamsungKnoxElmLicenseCommand(final SamsungLicenseStateProcessor licenseManager) {
        this.licenseManager = licenseManager;
    }

    @Override
    public ScriptResult execute(final String[] strings) {
        ScriptResult result = ScriptResult.OK;

        // Only the first positional argument is used, and any further ones are ignored.
        ParsedArguments arguments = new ParsedArguments(strings);
        List<String> positionalArguments = arguments.getPositionalArguments();

        // A missing key is only logged. The result stays OK, so the script is not told that
        // nothing was activated.
        if (positionalArguments.isEmpty()) {
            LOGGER.warn("{} command requires at least one parameter", NAME);
        } else {
            String key = positionalArguments.get(0);
            licenseManager.activateElmLicense(key, ElmLicenseType.KNOX);
        }

        return result;
    }
}
