package net.quaritor.mobicontrol.auth;

/**
 * Policy processor for applying shared device password policy.
 */
public interface SharedDevicePasswordPolicyProcessor {
    /**
     * Enable shared device policy.
     */
    void enableSharedDevicePasswordPolicy();

    /**
     * Clear shared device policy.
     */
    void clearSharedDevicePasswordPolicy();

    /**
     * Apply the shared device password policy.
     */
    void applyPasswordPolicy();

    /**
     * Apply numeric password policy.
     */
    void applyNumericPasswordPolicy();

    /**
     * Apply numeric password policy with no minimum PIN length.
     */
    void applyNumericPasswordPolicyWithNoMinimumPinLength();

    /**
     * Apply previous password policy that existed before enabling the shared device mode.
     */
    void applyPreviousPasswordPolicy();

    /**
     * Reports whether the shared device password policy is enabled; see
     * enableSharedDevicePasswordPolicy and clearSharedDevicePasswordPolicy.
     */
    boolean isSharedDevicePasswordPolicyEnabled();

    /**
     * Wipes the shared device password policy and applies numeric password policy.
     */
    void wipeSharedDevicePasswordPolicyAndApplyNumeric();
}
