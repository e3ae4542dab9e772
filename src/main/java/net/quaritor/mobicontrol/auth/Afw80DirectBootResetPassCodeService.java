/*
 * Resets the device password through the Android reset-token API, using the token held in
 * PasswordResetTokenDeviceStorage. The flags depend on whether credentials are reset, and an empty
 * password removes the password after the quality requirement is lowered.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import audit.AuditSink;

import execution.Pipeline;

public class Afw80DirectBootResetPassCodeService extends ResetPassCodeService {
    private static final Logger LOGGER = LoggerFactory.getLogger(Afw80DirectBootResetPassCodeService.class);

    private final ComponentName deviceAdmin;
    private final DevicePolicyManager devicePolicyManager;
    private final PasswordResetTokenDeviceStorage tokenStorage;

    @Inject
    protected Afw80DirectBootResetPassCodeService(
            @Admin ComponentName deviceAdmin,
            PasswordResetTokenDeviceStorage tokenStorage,
            MessageBus messageBus,
            AdminContext adminContext,
            Pipeline featureFlowPipeline,
            DevicePolicyManager devicePolicyManager,
            AuditSink audit
    ) {
        super(messageBus, adminContext, featureFlowPipeline, audit);
        this.deviceAdmin = deviceAdmin;
        this.devicePolicyManager = devicePolicyManager;
        this.tokenStorage = tokenStorage;
    }

    @Override
    public boolean doResetPassword(String password, boolean resetCredentials) {
        byte[] resetToken = tokenStorage.getToken();

        // An empty token makes the token reset impossible, so the method returns false before
        // changing any policy.
        if (resetToken.length == 0) {
            LOGGER.error("Password reset token is empty");
            return false;
        }

        int resetTokenFlags;
        // REQUIRE_ENTRY is always set. When credentials are reset, DO_NOT_ASK_CREDENTIALS_ON_BOOT
        // is added so credentials are not requested at boot.
        if (resetCredentials) {
            resetTokenFlags = DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY | DevicePolicyManager.RESET_PASSWORD_DO_NOT_ASK_CREDENTIALS_ON_BOOT;
        } else {
            resetTokenFlags = DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY;
        }

        // An empty password means removal. The quality requirement is lowered to unspecified first
        // so it does not block a null password, and the lowered quality stays even if the reset
        // then fails.
        if (password.isEmpty())  {
            LOGGER.info("setting password policy quality to be unspecified");
            devicePolicyManager.setPasswordQuality(deviceAdmin, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
            LOGGER.info("removing device password");
            return devicePolicyManager.resetPasswordWithToken(deviceAdmin, null, resetToken, resetTokenFlags);
        } else {
            return devicePolicyManager.resetPasswordWithToken(deviceAdmin, password, resetToken, resetTokenFlags);
        }
    }
}
