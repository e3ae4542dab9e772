/*
 * Switches the admin mode manager back to user mode when admin mode is active and leaves the mode
 * alone otherwise.
 */
package net.quaritor.mobicontrol.admin;

import bh.Job;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminRevertToUserJob implements Job {
    private static final Logger LOGGER = LoggerFactory.getLogger(AdminRevertToUserJob.class);
    private final AdminModeManager adminModeManager;

    @Inject
    AdminRevertToUserJob(AdminModeManager adminModeManager) {
        this.adminModeManager = adminModeManager;
    }

    @Override
    public int performJob() {
        if (adminModeManager.isAdminMode()) {
            LOGGER.debug("Switching to User Mode now");
            adminModeManager.enterUserMode();
        }
        // This message is logged and 0 is returned whether or not a switch happened.
        LOGGER.debug("Successfully switch AdminMode to UserMode at {}", TimeUtils.currentTimeMillis());
        return 0;
    }
}
