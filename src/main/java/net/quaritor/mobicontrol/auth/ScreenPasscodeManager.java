package net.quaritor.mobicontrol.auth;

import android.content.ComponentName;

/**
 * Resets the screen lock password with a password reset token that the agent's admin set
 * beforehand (the way a device or profile owner resets the password from Android 8 on).
 */
public interface ScreenPasscodeManager {

    boolean setResetPasswordToken(ComponentName admin, byte[] token);

    boolean isResetPasswordTokenActive(ComponentName admin);

    /**
     * @param flags the platform's reset password flags (DevicePolicyManager.RESET_PASSWORD_*)
     */
    boolean resetPasswordWithToken(ComponentName admin, String password, byte[] token, int flags);
}
