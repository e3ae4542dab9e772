/*
 * Handles a script command whose first argument must be reset_failed_password_attempts. On that
 * exact, case-sensitive match it clears the failed password count through AdminModeManager. Every
 * outcome writes a reset-attempts audit event, including too few arguments and an unknown
 * argument, so each call audits once. The outcome is SUCCESS only after the count was cleared.
 */
package commands;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeManager;

import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;

import app.script.CommandRunner;
import app.script.ScriptResult;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the Command pattern to handle a reset password attempt.
 */
public final class ResetPasswordAttemptsCommand implements CommandRunner {
    public static final Companion COMPANION = new Companion(null);
    private static final Logger LOG = LoggerFactory.getLogger(ResetPasswordAttemptsCommand.class);

    public static final String ADMIN_RESTRICTIONS = "admin_restrictions";
    public static final String RESET_ATTEMPTS_ARG = "reset_failed_password_attempts";

    private static final int MIN_ARGS = 1;

    private final AdminModeManager adminModeManager;
    private final AuditSink auditLogger;

    @Inject
    public ResetPasswordAttemptsCommand(
            AdminModeManager adminModeManager,
            AuditSink auditLogger) {
        this.adminModeManager = adminModeManager;
        this.auditLogger = auditLogger;
    }

    /**
     * Every call builds the event the same way except for the outcome, so audit entries from this
     * command differ only by SUCCESS or FAILURE.
     */
    private void auditResetAttempts(AuditOutcome outcome) {
        // Default-arguments constructor: the timestamp and the message take their default values
        this.auditLogger.log(new AuditEvent(null, AuditEventType.RESET_ADMIN_PASSWORD_ATTEMPTS, outcome, null, 9, null));
    }

    @Override
    public ScriptResult execute(String[] args) {
        // Any argument beyond the first is ignored.
        if (args.length < 1) {
            LOG.error("Too few arguments. args count[{}] ", args.length);

            this.auditResetAttempts(AuditOutcome.FAILURE);
            return ScriptResult.FAILED;
        }
        if (RESET_ATTEMPTS_ARG.equals(args[0])) {
            // The count is cleared before the audit event is written, so a SUCCESS entry means
            // clearFailedPasswordCount returned without throwing.
            this.adminModeManager.clearFailedPasswordCount();

            this.auditResetAttempts(AuditOutcome.SUCCESS);
            return ScriptResult.OK;
        } else {
            LOG.error("Invalid argument: {}", args[0]);

            this.auditResetAttempts(AuditOutcome.FAILURE);
            return ScriptResult.FAILED;
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /** Define a private constructor for the companion object*/
        private Companion() {}
    }
}
