package net.quaritor.mobicontrol.auth;

import app.feature.PayloadIdentity;

import com.google.common.base.Optional;

/**
 * The processor re-applies read() when its system quality differs from the active one. On wipe it
 * applies createDefault() before calling cleanup().
 */
public interface PasswordPolicyStorage extends PayloadIdentity {
    /**
     * Read the password policy.
     *
     * @return The password policy.
     */
    PasswordPolicy read();

    /**
     * Check if the policy is available in the storage
     *
     * @return true if it's available in the storage, otherwise false
     */
    boolean isPolicyAvailable();

    /**
     * @return Returns the default password policy instance.
     */
    PasswordPolicy createDefault();

    /**
     * Perform cleanup of internal storage, if needed
     */
    void cleanup();

    /**
     * Gets the revert time out if present
     *
     * @return gets the revert time out
     */
    Optional<Integer> getRevertTimeOut();
}
