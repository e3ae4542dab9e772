/*
 * Switches password pattern visibility through the policy helper. It accepts exactly one argument,
 * "1" or "0", and returns OK only after calling the helper.
 */
package net.quaritor.mobicontrol.auth.command;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ShebangException;
import app.script.ScriptResult;

import net.quaritor.mobicontrol.auth.PasswordPolicyHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command that enables or disables password pattern visibility. Has 0 for disable password visibility and 1 for enable it.
 */
public class PasswordVisibilityCommand implements CommandRunner {

    public static final String NAME = "password_visibility";
    private static final String ENABLE = "1";
    private static final String DISABLE = "0";
    /**
     * Used as an exact count, not a minimum: both zero and two arguments fail before the value is
     * read.
     */
    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

    private final PasswordPolicyHelper passwordPolicyHelper;
    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordVisibilityCommand.class);

    @Inject
    public PasswordVisibilityCommand(PasswordPolicyHelper passwordPolicyHelper) {
        this.passwordPolicyHelper = passwordPolicyHelper;
    }



    @Override
    public ScriptResult execute(final String[] arguments) throws ShebangException {
        ScriptResult result = ScriptResult.FAILED;
        // Also keeps the arguments[0] reads below from going out of bounds on an empty array.
        if (arguments.length != ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("Expecting one parameter");
            return result;
        }
        if (ENABLE.equalsIgnoreCase(arguments[0])) {
            passwordPolicyHelper.setPasswordPatternVisibilityEnabled(true);
            return ScriptResult.OK;
        } else if (DISABLE.equalsIgnoreCase(arguments[0])) {
            passwordPolicyHelper.setPasswordPatternVisibilityEnabled(false);
            return ScriptResult.OK;
        } else {
            // Values are not trimmed, so anything else, such as "true" or " 1", returns FAILED
            // without calling the helper.
            return result;
        }
    }
}
