/*
 * Handles the admin-mode script command, which switches the device between admin and user mode
 * through AdminModeManager based on the first argument. execute checks the argument count,
 * delegates to setAdminMode, and turns a MessageBusException into a FAILED result. Both failure
 * paths write a failure audit event through AuditSink.
 */
package commands;

import com.google.inject.Inject;

import java.util.Date;

import app.messagebus.MessageBusException;
import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;

import net.quaritor.mobicontrol.admin.AdminModeManager;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the Command pattern to handle a set admin mode request.
 */
public class AdminModeCommand implements CommandRunner {
    public static final String ADMIN_MODE_COMMAND = "_adminmode";

    private static final Logger LOG = LoggerFactory.getLogger(AdminModeCommand.class);

    private static final int MIN_ARGS = 1;

    private static final String ON_ARG = "on";
    private static final String OFF_ARG = "off";

    private final AdminModeManager adminModeManager;
    private final AuditSink auditLogger;

    @Inject
    AdminModeCommand(final AdminModeManager adminModeManager, final AuditSink auditLogger) {
        this.adminModeManager = adminModeManager;
        this.auditLogger = auditLogger;
    }

    /**
     * The comparison ignores case, so "ON", "On" and "on" all enter admin mode, and "OFF" works
     * the same way for user mode; both calls use the manager's Silently methods.
     */
    private ScriptResult setAdminMode(final String state) throws MessageBusException {
        if (ON_ARG.equalsIgnoreCase(state)) {
            adminModeManager.enterAdminModeSilently();
        } else if (OFF_ARG.equalsIgnoreCase(state)) {
            adminModeManager.enterUserModeSilently();
        }

        return ScriptResult.OK;
    }

    /**
     * Each event is stamped with the current time and carries an empty message.
     */
    private void auditAdminMode(final AuditOutcome outcome) {
        this.auditLogger.log(new AuditEvent(new Date(), AuditEventType.SET_ADMIN_MODE_STATE, outcome, ""));
    }

    @Override
    public ScriptResult execute(final String[] args) {
        if (args.length < MIN_ARGS) {
            LOG.error("'{}' should contain at least one item", ADMIN_MODE_COMMAND);
            this.auditAdminMode(AuditOutcome.FAILURE);
            return ScriptResult.FAILED;
        }

        // setAdminMode declares MessageBusException, and it is caught here so that execute, whose
        // signature does not declare it, can return FAILED instead.
        try {
            return setAdminMode(args[0]);
        } catch (MessageBusException e) {
            LOG.error("Failed sending admin message: {}", args[0], e);
            this.auditAdminMode(AuditOutcome.FAILURE);
            return ScriptResult.FAILED;
        }
    }
}
