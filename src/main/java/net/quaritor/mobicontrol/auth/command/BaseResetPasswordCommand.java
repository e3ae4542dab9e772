/*
 * Parses reset-password script arguments into a small immutable value, and its own execute resets
 * the pass code with the parsed password or an empty one. Flags are matched case-insensitively
 * after trimming. Unknown dash-prefixed tokens are logged and skipped, and the first plain token
 * becomes the password. Subclasses reuse readArguments and the shared reset service, and they act
 * on the flags themselves.
 */
package net.quaritor.mobicontrol.auth.command;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.script.ScriptCommand;
import app.script.CommandRunner;
import app.script.ScriptResult;

import app.util2.StringUtils;

import net.quaritor.mobicontrol.auth.ResetPassCodeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseResetPasswordCommand implements CommandRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseResetPasswordCommand.class);

    /**
     * Compared with trimmed arguments using equalsIgnoreCase, so "-F" or " -notify " are accepted.
     */
    static final String FLAG_BYPASS_SECURE_STARTUP = "-bypass_secure_startup";
    static final String FLAG_FORCE = "-f";
    static final String FLAG_NOTIFY = "-notify";
    static final String FLAG_BYPASS_LOCK_SCREEN = "-bypass_lock_screen";

    /**
     * Checked only after every known flag, so any other token that starts with a dash is an
     * unknown flag and can never become the password.
     */
    private static final String FLAG_INDICATOR = "-";

    public static final String NAME = ScriptCommand.RESET_PASSWORD.getCommand();
    final ResetPassCodeService resetPassCodeService;

    @Inject
    BaseResetPasswordCommand(ResetPassCodeService resetPassCodeService) {
        this.resetPassCodeService = resetPassCodeService;
    }

    static ResetPasswordCommandArguments readArguments(final String[] args) {
        Optional<String> newPassword = Optional.absent();
        boolean bypassSecureStartup = false;
        boolean force = false;
        boolean notify = false;
        boolean bypassLockScreen = false;
        for (String arg : args) {
            // Null entries are skipped rather than failing the parse.
            if (arg == null) {
                continue;
            }

            String trimedArg = arg.trim();

            if (FLAG_BYPASS_SECURE_STARTUP.equalsIgnoreCase(trimedArg)) {
                bypassSecureStartup = true;
            } else if (FLAG_FORCE.equalsIgnoreCase(trimedArg)) {
                force = true;
            } else if (FLAG_NOTIFY.equalsIgnoreCase(trimedArg)) {
                notify = true;
            } else if (FLAG_BYPASS_LOCK_SCREEN.equalsIgnoreCase(trimedArg)) {
                bypassLockScreen = true;
            } else if (trimedArg.startsWith(FLAG_INDICATOR)) {
                LOGGER.info("Unrecognized flag {}", trimedArg);
            } else if (!newPassword.isPresent()) {
                newPassword = Optional.fromNullable(StringUtils.emptyToNull(trimedArg));
            }
        }

        LOGGER.debug("bypassSecureStartup: {}; force: {}", bypassSecureStartup, force);
        return new ResetPasswordCommandArguments(bypassSecureStartup, force, notify, newPassword, bypassLockScreen);
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        ResetPasswordCommandArguments resetPasswordArguments = readArguments(arguments);
        Optional<String> password = resetPasswordArguments.newPassword;
        // Parsed flags are not used on this path, the second argument is always false, and an
        // absent password becomes the empty string.
        resetPassCodeService.resetPassCode(password.or(""), false);
        return ScriptResult.OK;
    }

    /**
     * Created only through readArguments via the private constructor; newPassword is never null
     * but may be absent.
     */
    static final class ResetPasswordCommandArguments {
        final boolean hasFlagBypassSecureStartup;
        final boolean hasFlagForce;
        final boolean hasFlagNotify;
        final Optional<String> newPassword;
        final boolean hasFlagBypassLockScreen;

        private ResetPasswordCommandArguments(boolean hasFlagBypassSecureStartup, boolean hasFlagForce, boolean hasFlagNotify, Optional<String> newPassword, boolean hasFlagBypassLockScreen) {
            this.hasFlagBypassSecureStartup = hasFlagBypassSecureStartup;
            this.hasFlagForce = hasFlagForce;
            this.hasFlagNotify = hasFlagNotify;
            this.newPassword = newPassword;
            this.hasFlagBypassLockScreen = hasFlagBypassLockScreen;
        }
    }
}
