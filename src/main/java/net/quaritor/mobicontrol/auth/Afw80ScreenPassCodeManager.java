package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

/**
 * The platform's password reset token (Android 8 and later) of the device or profile owner.
 */
public class Afw80ScreenPassCodeManager implements ScreenPasscodeManager {
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public Afw80ScreenPassCodeManager(final DevicePolicyManager devicePolicyManager) {
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public boolean setResetPasswordToken(final ComponentName admin, final byte[] token) {
        return devicePolicyManager.setResetPasswordToken(admin, token);
    }

    @Override
    public boolean isResetPasswordTokenActive(final ComponentName admin) {
        return devicePolicyManager.isResetPasswordTokenActive(admin);
    }

    @Override
    public boolean resetPasswordWithToken(final ComponentName admin, final String password, final byte[] token, final int flags) {
        return devicePolicyManager.resetPasswordWithToken(admin, password, token, flags);
    }
}
