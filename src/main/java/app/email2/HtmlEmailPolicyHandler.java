/*
 * Adds HTML-mail permission to the forwarding policy handler. Applying settings sets forwarding
 * first, through the superclass, and then sets HTML allowance for the same address.
 */
package app.email2;

import com.google.inject.Inject;

import email.EmailAccountIdMappingDao;

import net.quaritor.mobicontrol.knox.policy.EmailPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HtmlEmailPolicyHandler extends EmailForwardingPolicyHandler {
    private static final Logger log = LoggerFactory.getLogger(HtmlEmailPolicyHandler.class);

    @Inject
    public HtmlEmailPolicyHandler(EmailAccountSettingsReader reader, EmailPolicy emailPolicy,
                                  EmailAccountIdMappingDao mappingStore) {
        super(emailPolicy, mappingStore, reader);
    }

    @Override
    protected void applyPolicy(EmailAddressRestrictionSettings settings) {
        log.debug("{}", settings);
        super.applyPolicy(settings);
        getEmailPolicy().setAllowHtmlEmail(settings.getEmailAddress(), settings.isHtmlEmailAllowed());
    }

    /**
     * Deleted accounts get both forwarding and HTML mail set back to allowed.
     */
    @Override
    protected void resetForwarding(String emailAddress) {
        log.debug("Resetting email policy for {}", emailAddress);
        super.resetForwarding(emailAddress);
        getEmailPolicy().setAllowHtmlEmail(emailAddress, true);
    }
}
