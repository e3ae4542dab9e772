/*
 * Runs the enable_location script command. With no arguments it verifies the default high-accuracy
 * request, which lifts and restores the location restriction as needed and prompts the user when
 * settings are off. With the single argument -r, in any letter case, it only removes pending
 * enable-location actions.
 */
package app.location;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnableLocationCommand implements CommandRunner {

    private static final Logger LOG = LoggerFactory.getLogger(EnableLocationCommand.class);

    public static final String COMMAND_NAME = "enable_location";
    private static final String RESTART_FLAG = "-r";

    private final LocationPolicyManager locationSettings;

    @Inject
    public EnableLocationCommand(LocationPolicyManager locationSettings) {
        this.locationSettings = locationSettings;
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        if (args.length == 0) {
            locationSettings.verifyDefaultRequest();
        } else if (args.length == 1 && RESTART_FLAG.equalsIgnoreCase(args[0])) {
            locationSettings.dismissEnableAction();
        } else {
            // Any other argument count or value returns FAILED and changes nothing.
            LOG.error("Invalid parameter length");
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }
}
