/*
 * Resets the device pass code using a stored password reset token. resetPasswordInternal fetches
 * the token from the token manager. Only when the token is non-null and non-empty does it pass the
 * admin component, the new password, the token and the int argument to the screen passcode
 * manager. Every failure path returns false.
 */
package net.quaritor.mobicontrol.auth;

import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import audit.AuditSink;

import execution.Pipeline;

/**
 * Password reset service implementation using password reset token.
 *
 */
public class TokenResetPassCodeService extends BaseResetPassCodeService {
    private static final Logger LOGGER = LoggerFactory.getLogger(TokenResetPassCodeService.class);
    private final ComponentName admin;
    private final PasswordResetTokenManager tokenManager;
    private final ScreenPasscodeManager screenPasscodeManager;

    @Inject
    public TokenResetPassCodeService(
            final MessageBus aMessageBus,
            final AdminContext aAdminContext,
            final Pipeline aPipeline,
            final PasswordPolicyManager aPasswordPolicyManager,
            @Admin final ComponentName aAdmin,
            final PasswordResetTokenManager aTokenManager,
            final ScreenPasscodeManager aScreenPasscodeManager,
            final AuditSink aAuditSink) {
        super(aMessageBus, aAdminContext, aPipeline, aPasswordPolicyManager, aAuditSink);
        this.admin = aAdmin;
        this.tokenManager = aTokenManager;
        this.screenPasscodeManager = aScreenPasscodeManager;
    }

    @Override
    protected boolean resetPasswordInternal(final String passwordToReset, final int passwordToUnlock) {
        final byte[] resetToken = tokenManager.getPasswordResetToken();
        boolean isPassCodeResetSuccessful = false;
        // A null or zero-length token skips the reset call and logs an error, leaving the result
        // false.
        if (resetToken != null && resetToken.length > 0) {
            try {
                isPassCodeResetSuccessful = screenPasscodeManager.resetPasswordWithToken(admin, passwordToReset, resetToken, passwordToUnlock);
            } catch (SecurityException | IllegalStateException e) {//NOSONAR
                LOGGER.error("ResetPasswordWithToken exception", e);
            }
        } else {
            LOGGER.error("Password reset token is empty");
        }
        return isPassCodeResetSuccessful;
    }
}
