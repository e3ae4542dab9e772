/*
 * Script command that adds or clears a named Android user restriction as the admin component.
 * execute first checks that the debug-agent toggle is on and that at least two arguments are
 * given. It then dispatches on the first argument to addRestriction or removeRestriction. Both
 * helpers call DevicePolicyManager and turn any RuntimeException into a logged FAILED result.
 */
package devicepolicy2;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import app.script.ScriptResult;

import app.script.ShebangException;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.script.CommandRunner;

import app.util2.Toggleable;

public class UserRestrictionCommand implements CommandRunner {

    public static final String RESTRICTION_PREFIX = "__afw_user_restriction";

    private static final Logger LOGGER = LoggerFactory.getLogger(UserRestrictionCommand.class);

    private static final int CODE_ZERO = 0;
    private static final int CODE_ONE = 1;
    private static final int CODE_TWO = 2;
    private static final String ADD_COMMAND = "add";
    private static final String REMOVE_COMMAND = "remove";

    private final ComponentName adminComponent;
    private final Toggleable debugAgentChecker;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public UserRestrictionCommand(@Admin ComponentName component,
                                  Toggleable debugAgentChecker,
                                  DevicePolicyManager devicePolicyManager) {
        this.adminComponent = component;
        this.debugAgentChecker = debugAgentChecker;
        this.devicePolicyManager = devicePolicyManager;
    }

    /**
     * The restriction key goes to DevicePolicyManager unchanged; this helper applies no prefix and
     * no validation.
     */
    private ScriptResult addRestriction(String restriction) {
        try {
            devicePolicyManager.addUserRestriction(adminComponent, restriction);
        } catch (RuntimeException e) {
            LOGGER.error("Failed to add user restriction, key: {}", restriction, e);
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }

    private ScriptResult removeRestriction(String restriction) {
        try {
            devicePolicyManager.clearUserRestriction(adminComponent, restriction);
        } catch (RuntimeException e) {
            LOGGER.error("Failed to remove user restriction, key: {}", restriction, e);
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }

    @Override
    public ScriptResult execute(String[] arguments) throws ShebangException {
        // Every rejected path returns this FAILED default; OK comes only from a helper whose
        // platform call did not throw.
        ScriptResult result = ScriptResult.FAILED;
        // Checked before the arguments, so with the toggle off even valid input such as {"add",
        // "no_sms"} fails.
        if (!debugAgentChecker.isEnabled()) {
            LOGGER.error("Command only supported for debug agents");
            return result;
        }

        // Needs the verb and a key, and any further elements are ignored; a one-element array such
        // as {"add"} logs its length and returns FAILED.
        if (arguments.length < 2) {
            LOGGER.error("insufficient arguments: {}", arguments.length);
            return result;
        }

        // Example: {"remove", "no_sms"} clears that restriction. The match is case-sensitive, so
        // "Add" falls through to the error branch.
        if (ADD_COMMAND.equals(arguments[0])) {
            return addRestriction(arguments[1]);
        } else if (REMOVE_COMMAND.equals(arguments[0])) {
            return removeRestriction(arguments[1]);
        } else {
            LOGGER.error("argument must be 'add' or 'remove'");
        }
        return result;
    }
}
