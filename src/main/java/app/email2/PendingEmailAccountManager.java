/*
 * Adds removal of a pending account to the extended account manager by passing address, protocol
 * and host to the account policy.
 */
package app.email2;

import com.google.inject.Inject;

import app.email.ExtendedEmailAccountManager;

import net.quaritor.mobicontrol.knox.policy.EmailAccountPolicy;

/**
 * Account manager that can also remove pending accounts.
 */
public class PendingEmailAccountManager extends ExtendedEmailAccountManager {
    @Inject
    public PendingEmailAccountManager(EmailAccountPolicy emailAccountPolicy) {
        super(emailAccountPolicy);
    }

    public void removePendingAccount(String emailAddress, String protocol, String host) {
        getPolicy().removePendingAccount(emailAddress, protocol, host);
    }
}
