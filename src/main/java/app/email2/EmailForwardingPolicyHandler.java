/*
 * Reacts to native account create, update and delete events by applying per-address email
 * restriction policies. For each event, the stored mapping is found by email address, and then the
 * settings reader looks up restriction settings from the event data and the mapping's server id.
 * If either is absent, nothing happens. Creation and update apply the settings, while deletion
 * resets forwarding to allowed. applyPolicy and resetForwarding are hooks that subclasses extend
 * to add more policies.
 */
package app.email2;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import email.EmailAccountIdMapping;
import email.EmailAccountIdMappingDao;

import net.quaritor.mobicontrol.knox.policy.EmailPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailForwardingPolicyHandler extends EmailAccountReceiver {
    private static final Logger log = LoggerFactory.getLogger(EmailForwardingPolicyHandler.class);
    private final EmailAccountIdMappingDao mappingStore;
    private final EmailAccountSettingsReader policyFactory;
    private final EmailPolicy emailPolicy;

    @Inject
    public EmailForwardingPolicyHandler(EmailPolicy emailPolicy, EmailAccountIdMappingDao mappingStore, EmailAccountSettingsReader reader) {
        this.emailPolicy = emailPolicy;
        this.mappingStore = mappingStore;
        this.policyFactory = reader;
    }


    @Override
    protected void onAccountCreated(EmailAccountReceiver.EmailAccountData data) {
        log.debug("Applying additional email policies");
        Optional<EmailAccountIdMapping> mapping = mappingStore.findByEmailAddress(data.getEmail());
        if (mapping.isPresent()) {
            Optional<EmailAddressRestrictionSettings> settings = policyFactory.findAccountSettings(data, mapping.get().getMobiControlId());
            if (settings.isPresent()) {
                applyPolicy(settings.get());
            }
        }
    }

    /**
     * The reset needs the mapping row to still exist when the delete event arrives. If the row is
     * already gone, no policy is reset.
     */
    @Override
    protected void onAccountDeleted(EmailAccountReceiver.EmailAccountData account) {
        log.debug("Removing additional email policies");
        Optional<EmailAccountIdMapping> mapping = mappingStore.findByEmailAddress(account.getEmail());
        if (mapping.isPresent()) {
            Optional<EmailAddressRestrictionSettings> settings = policyFactory.findAccountSettings(account, mapping.get().getMobiControlId());
            if (settings.isPresent()) {
                resetForwarding(settings.get().getEmailAddress());
            }
        }
    }

    /**
     * An update re-applies the full settings, in the same way as a new account.
     */
    @Override
    protected void onAccountUpdated(EmailAccountReceiver.EmailAccountData account) {
        onAccountCreated(account);
    }

    /**
     * The boolean result of the policy call is only logged, so a false result does not stop
     * anything.
     */
    protected void applyPolicy(EmailAddressRestrictionSettings settings) {
        log.debug("{}", settings);
        boolean result = getEmailPolicy().setAllowEmailForwarding(settings.getEmailAddress(), settings.isEmailForwardingAllowed());
        log.debug("setAllowEmailForwarding result : {}", result);
    }

    protected EmailPolicy getEmailPolicy() {
        return emailPolicy;
    }

    /**
     * Deletion restores the permissive value, so forwarding is allowed again for the address.
     */
    protected void resetForwarding(String emailAddress) {
        log.debug("Resetting email policy for {}", emailAddress);
        getEmailPolicy().setAllowEmailForwarding(emailAddress, true);
    }
}
