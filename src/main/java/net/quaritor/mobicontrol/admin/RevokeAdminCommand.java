/*
 * Implements the revoke_device_admin script command, which deactivates one device admin named by
 * the command's single argument. execute first checks the argument array and then asks the
 * injected DisableDeviceAdminManager to deactivate the admin. The boolean it gets back becomes
 * ScriptResult.OK or ScriptResult.FAILED. Input that fails the check is logged and reported as
 * FAILED without calling the manager.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import app.util2.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RevokeAdminCommand implements CommandRunner {

    public static final String NAME = "revoke_device_admin";
    public static final Companion Companion = new Companion();
    /**
     * The argument check compares the length for equality with this value, so it is an exact count
     * and not a lower bound.
     */
    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;
    private static final Logger LOGGER = LoggerFactory.getLogger(RevokeAdminCommand.class);

    private final DisableDeviceAdminManager adminManager;

    @Inject
    public RevokeAdminCommand(final DisableDeviceAdminManager adminManager) {
        this.adminManager = adminManager;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        ScriptResult result;
        if (isValid(arguments)) {
            // The manager's boolean is the only success signal: true maps to OK and false maps to
            // FAILED.
            final boolean enableResult = adminManager.deactivateAdmin(arguments[0]);
            result = enableResult ? ScriptResult.OK : ScriptResult.FAILED;
        } else {
            LOGGER.error("{} script command requires only one argument", NAME);
            result = ScriptResult.FAILED;
        }
        return result;
    }

    /**
     * Accepts only a one-element array whose element is not rejected by StringUtils.isBlank. For
     * example, ["pkg"] passes, while [], ["a","b"] and [" "] fail. A null array throws
     * NullPointerException here.
     */
    private boolean isValid(final String[] arguments) {
        return arguments.length == ARGUMENTS_MINIMUM_LENGTH && !StringUtils.isBlank(arguments[0]);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
