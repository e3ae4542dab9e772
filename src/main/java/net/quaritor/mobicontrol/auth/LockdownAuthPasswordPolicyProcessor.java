package net.quaritor.mobicontrol.auth;

/**
 * Contract for applying, replacing and querying the lockdown auth password policy.
 */
public interface LockdownAuthPasswordPolicyProcessor {

    /**
     * Wipes the lockdown password policy and applies a numeric one.
     */
    void wipeLockdownPasswordPolicyAndApplyNumeric();

    /**
     * Applies the lockdown auth password policy.
     */
    void applyLockdownAuthPasswordPolicy();

    /**
     * Returns true if the auth password policy is enabled.
     */
    boolean isAuthPasswordPolicyEnabled();
}
