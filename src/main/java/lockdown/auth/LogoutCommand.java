/*
 * Runs lockdown logout as a script command. The first argument must be exactly "logout"; logout is
 * then requested with the manual device action reason, and the handler's boolean result maps to OK
 * or FAILED.
 */
package lockdown.auth;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogoutCommand implements CommandRunner {
    private final LockdownPostAuthenticationHandler postAuthHandler;
    private static final String LOGOUT_ARG = "logout";

    @Inject
    public LogoutCommand(LockdownPostAuthenticationHandler lockdownPostAuthenticationHandler) {
        postAuthHandler = lockdownPostAuthenticationHandler;
    }

    @Override
    public ScriptResult execute(String[] args) {
        // The comparison is case-sensitive and handles a null argument. For example, no arguments
        // or ["Logout"] fails, while ["logout", "x"] passes because extra arguments are ignored.
        boolean isInvalidArguments = args.length == 0 || !Objects.equals(args[0], LOGOUT_ARG);

        if (isInvalidArguments) {
            log.debug("Insufficient or invalid arguments");
            return ScriptResult.FAILED;
        }

        log.debug("Proceed to call logout");

        if (postAuthHandler.processLogout(LockdownReason.MANUAL_DEVICE_ACTION)) {
            return ScriptResult.OK;
        } else {
            log.debug("Unable to logout");
            return ScriptResult.FAILED;
        }
    }

    public static final String MODULE_NAME = "lockdown";

    private static final Logger log = LoggerFactory.getLogger(LogoutCommand.class);

    private static final class Companion { }
}
