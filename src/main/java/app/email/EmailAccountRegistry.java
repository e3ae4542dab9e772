/*
 * Combines the per-type account sources, injected as a map, so callers can read accounts across
 * all email types or for one type, and can clear every source.
 */
package app.email;

import com.google.inject.Inject;

import email.EmailType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailAccountRegistry {
    private static final Logger logger = LoggerFactory.getLogger(EmailAccountRegistry.class);

    private final Map<EmailType, AccountSource> readers;

    @Inject
    public EmailAccountRegistry(Map<EmailType, AccountSource> readers) {
        this.readers = readers;
    }

    public void clearAll() {
        for (AccountSource reader : readers.values()) {
            reader.clearAll();
        }
    }

    /**
     * Builds an EnumMap, so result keys follow EmailType declaration order; each type's accounts
     * are copied into a new HashMap, so the returned maps are new, but the account objects in them
     * are the sources' own.
     */
    public Map<EmailType, Map<String, EmailAccount2>> getAllAccounts() {
        Map<EmailType, Map<String, EmailAccount2>> allAccounts = new EnumMap<>(EmailType.class);

        for (Map.Entry<EmailType, AccountSource> e : readers.entrySet()) {
            EmailType emailType = e.getKey();
            Map<String, EmailAccount2> accounts = allAccounts.get(emailType);

            if (accounts == null) {
                accounts = new HashMap<>();
                allAccounts.put(emailType, accounts);
            }

            accounts.putAll(e.getValue().getAccounts());
        }

        return allAccounts;
    }

    /**
     * An unknown type is logged and yields an empty immutable map instead of null; a known type
     * gets whatever its source returns.
     */
    public Map<String, EmailAccount2> getAccountsByType(EmailType emailType) {
        AccountSource accountSource = readers.get(emailType);

        if (accountSource != null) {
            return accountSource.getAccounts();
        }

        logger.warn("No reader was found for requested '{}' email type.", emailType.name());

        return Collections.emptyMap();
    }
}
