package net.quaritor.mobicontrol.auth;

/**
 * Tells whether the device's current password meets the password policy in force, and keeps the
 * persisted flag that a stricter policy raises (the password may no longer be sufficient) until a
 * new password is set.
 */
public interface ActivePasswordSufficiencyChecker {

    boolean isActivePasswordSufficient() throws PasswordPolicyException;

    boolean isPasswordPotentiallyInsufficient();

    void setPasswordPotentiallyInsufficient(boolean potentiallyInsufficient);
}
