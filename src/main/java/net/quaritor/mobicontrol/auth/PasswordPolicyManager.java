package net.quaritor.mobicontrol.auth;

/**
 * Represents password policy manager.
 * Provide an ability to set policy, get current policy, etc.
 */
public interface PasswordPolicyManager {

    /**
     * Returns current active password policy.
     * @return active policy
     * @throws PasswordPolicyException
     */
	PasswordPolicy getActivePolicy() throws PasswordPolicyException;

	/**
	 * Returns active system password quality.
	 * @return quality
	 */
	int getActiveSystemPasswordQuality();

	/**
	 * Applies the specified password policy on device.
	 * @param policy policy
	 * @throws PasswordPolicyException on error
	 */
	void applyPolicy(PasswordPolicy policy) throws PasswordPolicyException;

    /**
     * Apply the specified password policy on device programmatically.
     * It will not show any UI just to apply policy.
     *
     * @param policy password policy
     * @throws PasswordPolicyException
     */
    void applyPolicySilently(PasswordPolicy policy) throws PasswordPolicyException;

    /**
     * Creates the default password policy.
     */
    PasswordPolicy createDefaultPolicy();
}
