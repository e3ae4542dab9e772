/*
 * Takes a password policy sent by the profile owner, stores it, reads it back as a PasswordPolicy
 * and applies it through the policy manager. Storing happens before applying, so the stored values
 * remain even if applying fails. PasswordPolicyException is logged and not rethrown. Other
 * exceptions propagate to the caller, such as the IllegalArgumentException that setPolicyFromPO
 * throws for an unknown quality.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.afw.cope.PasswordPolicyParcelable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AfwCope80ManagedDevicePasswordPolicyHandler implements CopeManagedDevicePasswordPolicyHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwCope80ManagedDevicePasswordPolicyHandler.class);
    private final AfwCope80ManagedDevicePasswordPolicyStorage copePasswordPolicyStorage;
    private final PasswordPolicyManager passwordPolicyManager;

    @Inject
    public AfwCope80ManagedDevicePasswordPolicyHandler(final AfwCope80ManagedDevicePasswordPolicyStorage copePasswordPolicyStorage,
                                                       final PasswordPolicyManager passwordPolicyManager) {
        this.copePasswordPolicyStorage = copePasswordPolicyStorage;
        this.passwordPolicyManager = passwordPolicyManager;
    }

    @Override
    public void applyPasswordPolicyFromProfileOwner(final PasswordPolicyParcelable policy) {
        try {
            LOGGER.debug("Password Policy has been received and applied");
            copePasswordPolicyStorage.setPolicyFromPO(policy);
            PasswordPolicy passwordPolicy = copePasswordPolicyStorage.read();
            passwordPolicyManager.applyPolicy(passwordPolicy);
        } catch (PasswordPolicyException e) {
            LOGGER.error("The Policy fails to install with {0}", e);
        }
    }
}
