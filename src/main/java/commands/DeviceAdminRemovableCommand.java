/*
 * Script command that sets whether the user may remove the device admin. A first argument of "0"
 * turns removal off; any other value, or no argument, turns it on. The result is OK only when the
 * setter does not throw, and the value read back is logged in either case.
 */
package commands;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdminException;
import net.quaritor.mobicontrol.admin.DeviceAdminUserRemovable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.script.CommandRunner;
import app.script.ScriptResult;

/**
 * Command to enable/disable adminRemovable for the current Device Admin.
 * <p>
 */
public class DeviceAdminRemovableCommand implements CommandRunner {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceAdminRemovableCommand.class);
    public static final String COMMAND_NAME = "__devadminremovable";
    private final DeviceAdminUserRemovable adminRemovable;

    @Inject
    public DeviceAdminRemovableCommand(final DeviceAdminUserRemovable adminRemovable) {

        this.adminRemovable = adminRemovable;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        boolean success = false;
        boolean enab;

        int argumentsCount = args.length;
        if (argumentsCount > 0) {
            String param = args[0];
            // Only the exact string "0" disables removal. "false", "00", an empty string or a null
            // element all enable it.
            enab = !"0".equals(param);
        } else {
            enab = true;
        }

        try {
            LOG.debug("Attempting to set device admin user removable to: {}", enab);
            adminRemovable.setAdminRemovable(enab);
            success = true;
        } catch (DeviceAdminException e) {
            if (enab) {
                LOG.error("Failed to set device admin user removable", e);
            } else {
                LOG.error("Failed to set device admin NOT user removable", e);
            }
        }

        // This is read after the attempt, so the log shows the value reported following a failed
        // set as well as a successful one.
        LOG.debug("Device admin user removable: {}", adminRemovable.isAdminUserRemovable());

        return success ? ScriptResult.OK : ScriptResult.FAILED;
    }
}
