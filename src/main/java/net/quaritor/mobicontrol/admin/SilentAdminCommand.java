/*
 * Implements the __admin script command, which switches the agent's device admin on or off. The
 * first argument "off", in any letter case, disables it through DeviceAdministrationManager. Any
 * other argument, or no argument at all, enables it through MdmDeviceAdministrationManager. Both
 * directions check isAdminActive on DeviceAdministrationManager first, so a request that matches
 * the current state changes nothing and still returns OK.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command to silently enable or disable device admin
 */
public class SilentAdminCommand implements CommandRunner {

    public static final String NAME = "__admin";
    private static final String ARGUMENT_TURNOFF = "off";

    private static final Logger LOGGER = LoggerFactory.getLogger(SilentAdminCommand.class);

    private final DeviceAdministrationManager deviceAdministrationManager;
    private final MdmDeviceAdministrationManager mdmDeviceAdministrationManager;

    @Inject
    public SilentAdminCommand(final DeviceAdministrationManager deviceAdministrationManager,
                              final MdmDeviceAdministrationManager mdmDeviceAdministrationManager) {
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.mdmDeviceAdministrationManager = mdmDeviceAdministrationManager;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        try {
            // Only the first argument is read. For example, ["OFF"] disables, while ["on"], ["x"]
            // and [] all take the enable path.
            if (arguments.length > 0 && ARGUMENT_TURNOFF.equalsIgnoreCase(arguments[0])) {
                if (deviceAdministrationManager.isAdminActive()) {
                    LOGGER.debug("Disabling device admin ..");
                    // Disabling and the activity check use the same manager; enabling below uses
                    // the separate MDM manager.
                    deviceAdministrationManager.disableAdmin();
                }
            } else {
                if (!deviceAdministrationManager.isAdminActive()) {
                    LOGGER.debug("Enabling device admin ..");
                    mdmDeviceAdministrationManager.enableAdmin();
                }
            }
        } catch (DeviceAdminException e) {
            LOGGER.error("Failed executing command", e);
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }
}
