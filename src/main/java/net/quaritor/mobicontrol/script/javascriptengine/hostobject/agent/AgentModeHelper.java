/*
 * Maps script mode requests onto AdminModeManager, treating admin and user mode as the only two
 * states. Entering the mode that is already active succeeds without sending anything. A switch is
 * sent silently, and a MessageBusException is logged and reported as false.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.agent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBusException;

public class AgentModeHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentModeHelper.class);
    private final AdminModeManager adminModeManager;

    @Inject
    public AgentModeHelper(final AdminModeManager adminModeManager) {
        this.adminModeManager = adminModeManager;
    }

    /**
     * Admin mode can be entered only when it is configured; otherwise false is returned without
     * any attempt to switch.
     */
    public boolean enterAdminMode() {
        if (adminModeManager.isAdminMode()) {
            return true;
        } else if (adminModeManager.isAdminModeConfigured()) {
            try {
                adminModeManager.enterAdminModeSilently();
                return true;
            } catch (final MessageBusException e) {
                LOGGER.error("failed sending admin mode message with error: ", e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A switch is sent only while admin mode is active, so a call made in user mode returns true
     * straight away.
     */
    public boolean enterUserMode() {
        if (adminModeManager.isAdminMode()) {
            try {
                adminModeManager.enterUserModeSilently();
            } catch (MessageBusException e) {
                LOGGER.error("failed sending user mode message with error: ", e);
                return false;
            }
        }
        return true;
    }

    public AgentMode getMode() {
        if (isAdminMode()) {
            return AgentMode.ADMIN_MODE;
        }
        return AgentMode.USER_MODE;
    }

    public boolean isAdminMode() {
        return adminModeManager.isAdminMode();
    }

    /**
     * Defined as the negation of the admin check, so getMode, isAdminMode and isUserMode always
     * agree.
     */
    public boolean isUserMode() {
        return !adminModeManager.isAdminMode();
    }
}
