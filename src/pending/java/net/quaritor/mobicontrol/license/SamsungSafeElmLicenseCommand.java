/*
 * Script command that starts SAFE ELM activation with its first argument as key; unless the
 * license was activated offline, this installs a pending action instead of activating at once.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;

import script.Command;
import script.CommandResult;
import script.ScriptCommand;

import parser.ArgumentParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Command
public class SamsungSafeElmLicenseCommand implements ScriptCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungSafeElmLicenseCommand.class);

    public static final String NAME = "__license";

    private final SamsungLicenseStateProcessor licenseProcessor;

    @Inject
    public SamsungSafeElmLicenseCommand(SamsungLicenseStateProcessor processor) {
        licenseProcessor = processor;
    }

    @Override
    public CommandResult execute(String[] args) {
        final ArgumentParser msgData = new ArgumentParser(args);
        // A missing key only logs a warning; the command still returns OK.
        if (msgData.getArguments().isEmpty()) {
            LOGGER.warn("{} command requires at least one parameter", NAME);
        } else {
            String key = msgData.getArguments().get(0);
            licenseProcessor.activateElmLicense(key, ElmLicenseType.SAFE);
        }
        return CommandResult.OK;
    }
}
