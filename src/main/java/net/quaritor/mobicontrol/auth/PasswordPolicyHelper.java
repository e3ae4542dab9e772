package net.quaritor.mobicontrol.auth;

/**
 * The device's password settings that lie outside the device admin's password policy: whether the
 * lock pattern is drawn visibly (the "password_visibility" script command).
 */
public interface PasswordPolicyHelper {
    void setPasswordPatternVisibilityEnabled(boolean enabled);
}
