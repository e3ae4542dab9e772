/*
 * Runs the reset-password script command. It parses arguments with the base readArguments,
 * optionally registers for status reporting, and then either sets a new pass code or clears it.
 * Clearing is refused when the helper reports the device as encrypted, unless the force flag is
 * given, and each outcome writes an audit event. Before each reset the shared-device password
 * policy is adjusted, and the command passes itself to the reset service as the lock-screen
 * callback.
 */
package net.quaritor.mobicontrol.auth.command;

import com.google.inject.Inject;

import app.script.CommandListener;
import app.script.ScriptCommand;
import app.script.ScriptResult;

import app.util2.StringUtils;

import java.util.Date;

import net.quaritor.mobicontrol.auth.AttemptLockScreen;
import net.quaritor.mobicontrol.auth.LockdownAuthPasswordPolicyProcessor;
import net.quaritor.mobicontrol.auth.ResetPassCodeService;
import net.quaritor.mobicontrol.auth.ResetPasswordStatusReporter;
import net.quaritor.mobicontrol.auth.SharedDevicePasswordPolicyProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.control.DeviceActions;
import device.control.DeviceActionException;

import audit.AuditEvent;
import audit.AuditOutcome;
import audit.AuditEventType;
import audit.AuditSink;

public class ResetPasswordCommand extends BaseResetPasswordCommand implements AttemptLockScreen {
    public static final String UNLOCK_NAME = "unlock";

    private static final Logger LOGGER = LoggerFactory.getLogger(ResetPasswordCommand.class);

    private final DeviceActions deviceManager;
    private final ResetPasswordCommandHelper helper;
    private final AuditSink auditLogger;
    private final ResetPasswordStatusReporter statusReporter;
    private final SharedDevicePasswordPolicyProcessor sharedDevicePasswordPolicyProcessor;
    private final LockdownAuthPasswordPolicyProcessor lockdownAuthPasswordPolicyProcessor;
    private final CommandListener scriptRetryService;

    @Inject
    ResetPasswordCommand(DeviceActions deviceManager,
                         ResetPassCodeService resetPassCodeService,
                         ResetPasswordCommandHelper helper,
                         ResetPasswordStatusReporter statusReporter,
                         AuditSink auditLogger,
                         SharedDevicePasswordPolicyProcessor sharedDevicePasswordPolicyProcessor,
                         LockdownAuthPasswordPolicyProcessor lockdownAuthPasswordPolicyProcessor,
                         CommandListener scriptRetryService) {
        super(resetPassCodeService);

        this.deviceManager = deviceManager;
        this.statusReporter = statusReporter;
        this.helper = helper;
        this.auditLogger = auditLogger;
        this.sharedDevicePasswordPolicyProcessor = sharedDevicePasswordPolicyProcessor;
        this.lockdownAuthPasswordPolicyProcessor = lockdownAuthPasswordPolicyProcessor;
        this.scriptRetryService = scriptRetryService;
    }

    /**
     * The lockdown auth policy takes precedence, leaving the shared-device policy untouched when
     * it is enabled. Otherwise, and only when the shared-device policy is enabled, clearing the
     * pin restores the previous policy and setting one switches to a numeric policy with no
     * minimum length.
     */
    private void handleSharedDeviceSessionPin(boolean isClearPin) {

        if (lockdownAuthPasswordPolicyProcessor.isAuthPasswordPolicyEnabled()) {
            LOGGER.debug("lockdown auth policy is enabled, do nothing.");
            return;
        }

        if (sharedDevicePasswordPolicyProcessor.isSharedDevicePasswordPolicyEnabled()) {

            if (isClearPin) {
                LOGGER.debug("Reverting auth password policy to previous password policy.");
                sharedDevicePasswordPolicyProcessor.applyPreviousPasswordPolicy();
            } else {
                LOGGER.debug("Setting auth password policy to numeric password policy with no minimum pin length.");
                sharedDevicePasswordPolicyProcessor.applyNumericPasswordPolicyWithNoMinimumPinLength();
            }
        }
    }

    private ScriptResult resetPassword(String passCode, ResetPasswordCommandArguments resetPasswordCommandArguments) {
        internalResetPassword(passCode, resetPasswordCommandArguments);
        logAuditEvent(AuditOutcome.SUCCESS);
        return ScriptResult.OK;
    }

    /**
     * Handed to the reset service in internalResetPassword. It does nothing when isPasswordReset
     * is true and otherwise locks the screen; a DeviceActionException is only logged, so the
     * caller never sees it.
     */
    @Override
    public void attemptToLockScreen(boolean isPasswordReset) {
        if (isPasswordReset) {
            return;
        }
        try {
            deviceManager.lockScreen();
        } catch (DeviceActionException e) {
            LOGGER.error("Failed to lock screen", e);
        }
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        ResetPasswordCommandArguments resetPasswordArguments = readArguments(arguments);
        String passcode = resetPasswordArguments.newPassword.or("");

        // With -notify, the full argument array goes to the command listener under RESET_PASSWORD,
        // and the status reporter starts listening before any reset runs, so a refusal in
        // resetPasswordToEmpty can be reported.
        if (resetPasswordArguments.hasFlagNotify) {
            scriptRetryService.onCommandWithArgs(ScriptCommand.RESET_PASSWORD, arguments);
            statusReporter.listenForResetPasswordStatus();
        }

        // An absent password, including an all-whitespace token, takes the guarded clear path; any
        // other value sets a new pass code without the encryption check.
        if (StringUtils.isEmpty(passcode)) {
            return resetPasswordToEmpty(resetPasswordArguments);
        }
        return resetPassword(passcode, resetPasswordArguments);
    }

    public void internalResetPassword(final String passCode, ResetPasswordCommandArguments resetPasswordArguments) {
        // Derived from the pass code: "" reverts to the previous shared-device policy, while
        // "1234" switches to the numeric policy before the reset call.
        boolean isClearPin = StringUtils.isEmpty(passCode);
        handleSharedDeviceSessionPin(isClearPin);
        // Unlike the base execute, both bypass flags are forwarded here.
        resetPassCodeService.resetPassCode(passCode, resetPasswordArguments.hasFlagBypassSecureStartup, resetPasswordArguments.hasFlagBypassLockScreen, this);
        LOGGER.info("reset password executed successfully");
    }

    public void logAuditEvent(AuditOutcome outcome) {
        // Each event gets the current time and an empty detail string; only the outcome varies.
        auditLogger.log(
                new AuditEvent(new Date(), AuditEventType.UNLOCK_DEVICE_BY_ADMIN,
                        outcome, ""));
    }

    public ScriptResult resetPasswordToEmpty(ResetPasswordCommandArguments resetPasswordArguments) {
        // Force is evaluated first, so with -f the encryption helper is never asked and the
        // password is cleared; the request is refused only when force is absent and the device
        // reports encrypted.
        if (!resetPasswordArguments.hasFlagForce && helper.isDeviceEncrypted()) {
            LOGGER.warn("Password unlock is not allowed while the device is encrypted!");
            helper.sendUnlockNotAllowedMessage();
            if (resetPasswordArguments.hasFlagNotify) {
                // Reported only when -notify has made the status reporter listen in execute.
                statusReporter.reportFailure();
            }
            logAuditEvent(AuditOutcome.FAILURE);
            return ScriptResult.FAILED;
        }

        internalResetPassword("", resetPasswordArguments);
        helper.logDeviceUnlocked();
        logAuditEvent(AuditOutcome.SUCCESS);
        return ScriptResult.OK;
    }
}
