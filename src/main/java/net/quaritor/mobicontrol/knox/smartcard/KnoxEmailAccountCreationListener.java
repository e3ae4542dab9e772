/*
 * Reacts to the bus topic that reports an email account add result. It reads the account name from
 * the message and compares two values: the credential requirement that the email configuration
 * store expects, and what the smart card email policy reports. Only when they differ does it call
 * requireCredentials, pushing the configured value to the policy.
 */
package net.quaritor.mobicontrol.knox.smartcard;

import com.sec.enterprise.knox.smartcard.policy.SmartCardEmailPolicy;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import emailconfig.EmailConfigStore;

/**
 * Syncs the smart card credential requirement of a newly added email account with its configuration.
 */
@Subscriber
public class KnoxEmailAccountCreationListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(KnoxEmailAccountCreationListener.class);

    private final SmartCardEmailPolicy cacEmailPolicy;
    private final EmailConfigStore ixneRioReader;

    /**
     * Constructor
     *
     * @param cacEmailPolicy Knox SDK Email service
     * @param ixneRioReader  POP IMAP Email configuration provider
     */
    @Inject
    public KnoxEmailAccountCreationListener(final SmartCardEmailPolicy cacEmailPolicy, final EmailConfigStore ixneRioReader) {
        this.cacEmailPolicy = cacEmailPolicy;
        this.ixneRioReader = ixneRioReader;
    }

    @Subscriptions(@Subscription("edm.intent.action.EMAIL_ACCOUNT_ADD_RESULT"))
    public void onAccountAdded(final Message2 message) {
        String accountName = message.getBundle().getString("email_id");
        // The configuration store value is the target, and the policy value is what the device
        // currently enforces. A stored true with a policy false leads to requireCredentials(name,
        // true).
        boolean cacAuthCurrently = ixneRioReader.hasEnabledAccount(accountName);
        boolean cacAuth = cacEmailPolicy.isCredentialRequired(accountName);
        LOGGER.debug("Email: {}, current cac auth: {}, new cac auth: {}", accountName, cacAuth, cacAuthCurrently);
        if (cacAuth != cacAuthCurrently) {
            // requireCredentials runs as a log argument, and Java evaluates arguments eagerly, so
            // it executes whatever the log level is.
            LOGGER.debug("Set cac auth [{}] for {}, result: {}", cacAuthCurrently, accountName, cacEmailPolicy.requireCredentials(accountName, cacAuthCurrently));
        }
    }


}
