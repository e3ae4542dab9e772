/*
 * Script command that enables a preinstalled system app through
 * DevicePolicyManager.enableSystemApp as the admin component. Only the first argument is read; any
 * extra arguments are ignored.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import app.script.CommandRunner;
import app.script.ScriptResult;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AfwEnableSystemAppCommand implements CommandRunner {

    private static final Logger LOGGER = LoggerFactory.getLogger(AfwEnableSystemAppCommand.class);

    public static final String NAME = "enable_system_app";

    private static final int MINIMUM_ARGUMENT_COUNT = 1;

    private static final int PACKAGE_NAME_ARGUMENT_INDEX = 0;

    private final DevicePolicyManager devicePolicyManager;

    private final ComponentName deviceAdmin;

    @Inject
    public AfwEnableSystemAppCommand(@Admin ComponentName deviceAdmin, DevicePolicyManager devicePolicyManager) {
        this.deviceAdmin = deviceAdmin;
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public ScriptResult execute(String[] args) {
        // With zero arguments it logs a warning and returns FAILED; with one or more, args[0] is
        // the package name.
        if (MINIMUM_ARGUMENT_COUNT <= args.length) {
            String packageName = args[PACKAGE_NAME_ARGUMENT_INDEX];
            try {
                devicePolicyManager.enableSystemApp(deviceAdmin, packageName);
                return ScriptResult.OK;
            } catch (IllegalArgumentException e) {
                // Only IllegalArgumentException is turned into FAILED; other exceptions from
                // enableSystemApp propagate to the caller.
                LOGGER.error("Failed to enable system app '{}'", packageName, e);
            }
        } else {
            LOGGER.warn("Invalid number of parameters");
        }
        return ScriptResult.FAILED;
    }
}
