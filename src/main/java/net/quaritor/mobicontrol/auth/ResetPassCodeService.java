package net.quaritor.mobicontrol.auth;

import java.util.Date;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;

import execution.Pipeline;
import execution.SimpleTask;

/**
 * Service to reset devices PassCode.
 */
public abstract class ResetPassCodeService {

    private final MessageBus messageBus;
    private final AdminContext adminContext;
    private final Pipeline executionPipeline;
    private final AuditSink auditLogger;

    protected ResetPassCodeService(MessageBus messageBus,
                                   AdminContext adminContext,
                                   Pipeline executionPipeline,
                                   AuditSink auditLogger) {
        this.messageBus = messageBus;
        this.adminContext = adminContext;
        this.executionPipeline = executionPipeline;
        this.auditLogger = auditLogger;
    }

    /**
     * Resets the current pass code
     *
     * @param passCode Pass code string to reset to
     */
    public void resetPassCode(final String passCode) {
        // Defaults: credentials are asked on boot, the bypass flag is true and no lock is
        // attempted.
        resetPassCode(passCode, false);
    }

    /**
     * Resets the current pass code
     *
     * @param passCode                         Pass code string to reset to
     * @param doNotAskCredentialsOnBootFlag    Do not ask credentials on boot flag.
     */
    public void resetPassCode(final String passCode, final boolean doNotAskCredentialsOnBootFlag) {
        resetPassCode(passCode, doNotAskCredentialsOnBootFlag, true, null);
    }

    /**
     * Resets the current pass code and attempts to lock the screen
     *
     * @param passCode                      Pass code string to reset to
     * @param doNotAskCredentialsOnBootFlag Do not ask credentials on boot flag.
     * @param hasFlagBypassLockScreen       Flag bypass lock screen
     * @param attemptLockScreen             Interface to attemptToLockScreen
     */
    public void resetPassCode(String passCode,
                              boolean doNotAskCredentialsOnBootFlag,
                              boolean hasFlagBypassLockScreen,
                              AttemptLockScreen attemptLockScreen) {

        // Steps inside the task run in this order: reset, optional lock, status message, then
        // audit entry.
        final SimpleTask<Void, PasswordPolicyException> task = new SimpleTask<Void, PasswordPolicyException>() {
            @Override
            protected void executeInternal() throws PasswordPolicyException {
                // If this throws, no status message or audit entry follows, so a listener on
                // RESET_PASSWORD receives nothing.
                boolean isResetOk = doResetPassword(passCode, doNotAskCredentialsOnBootFlag);
                if (attemptLockScreen != null) {
                    // The lock attempt runs whether or not the reset succeeded.
                    attemptLockScreen.attemptToLockScreen(hasFlagBypassLockScreen);
                }
                // ResetPasswordStatusReporter checks for the action "success". Any other action is
                // reported to the server as failure.
                messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.auth.RESET_PASSWORD", isResetOk ? "success" : "failed"));

                auditLogger.log(new AuditEvent(
                        new Date(),
                        AuditEventType.RESET_PASSCODE,
                        isResetOk ? AuditOutcome.SUCCESS : AuditOutcome.FAILURE,
                        ""));
            }
        };
        // The task runs through the pipeline wrapped in AdminTask with this service's admin
        // context.
        executionPipeline.execute(new AdminTask<Void, PasswordPolicyException>(task, adminContext));
    }

    /**
     * The boolean result picks the "success" or "failed" message and the audit outcome. Throwing
     * skips both.
     */
    public abstract boolean doResetPassword(final String passCode, final boolean doNotAskCredentialsOnBootFlag) throws PasswordPolicyException;

}
