/*
 * Keeps email addresses on the device's account-addition whitelist in step with managed accounts,
 * but only while the DisableAccountAddition device setting is on. Both public methods first read
 * that setting. They then keep only the account types for the email type that the device policy
 * supports. Finally they call the whitelist add or remove once per kept type, each time with a
 * one-address list. When the setting is off, or no type is kept, they only log and change nothing
 * on the device.
 */
package app.email;

import com.samsung.android.knox.accounts.DeviceAccountPolicy;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import email.EmailType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountWhitelistManager {
    private static final Logger logger = LoggerFactory.getLogger(AccountWhitelistManager.class);

    private final DeviceAccountPolicy devicePolicy;
    private final SettingsStorage restrictionProvider;

    @Inject
    public AccountWhitelistManager(DeviceAccountPolicy devicePolicy, SettingsStorage restrictionProvider) {
        this.devicePolicy = devicePolicy;
        this.restrictionProvider = restrictionProvider;
    }

    /**
     * Keeps the order of EmailType.getAccountTypes and drops types the device policy does not
     * list; for wanted [a, b] and supported [b, c] the result is [b].
     */
    private List<String> getSupportedTypes(EmailType emailType) {
        List<String> commonTypes = new ArrayList<>();

        List<String> wantedTypes = EmailType.getAccountTypes(emailType);
        List<String> supportedTypes = devicePolicy.getSupportedAccountTypes();

        for (String wantedType : wantedTypes) {
            if (supportedTypes.contains(wantedType)) {
                commonTypes.add(wantedType);
            }
        }

        // Warns only when types were wanted but none matched, so an email type with no account
        // types at all stays silent.
        if (commonTypes.isEmpty() && !wantedTypes.isEmpty()) {
            logger.warn("No supported account type found. Wanted {} but device only supports {}",
                    wantedTypes, supportedTypes);
        }

        return commonTypes;
    }

    /**
     * An absent value falls back to false, which means addition is treated as allowed and the
     * whitelist is left alone.
     */
    private boolean isAccountAdditionDisabled() {
        return restrictionProvider
                .getValue(SettingsKey.of("DeviceFeature", "DisableAccountAddition"))
                .getBoolean()
                .or(false);
    }

    public void addToWhitelist(String email, EmailType emailType) {
        if (isAccountAdditionDisabled()) {
            List<String> accountTypes = getSupportedTypes(emailType);

            if (accountTypes.isEmpty()) {
                logger.debug("Email account type list is empty");
                return;
            }

            for (String accountType : accountTypes) {
                // Each type gets its own call, and a false result is only logged, so a failure for
                // one type does not stop the remaining types.
                boolean added = devicePolicy.addAccountsToAdditionWhiteList(accountType, Collections.singletonList(email));
                String s = added ? "successfully added to whitelist" : "failed to be added to whitelist";
                logger.debug("Email account type: {} and Email: {} {}", accountType, email, s);
            }
        } else {
            logger.debug("Disable account addition DFC is not applied");
        }
    }

    public void removeFromWhitelist(String email, EmailType emailType) {
        if (isAccountAdditionDisabled()) {
            List<String> accountTypes = getSupportedTypes(emailType);

            if (accountTypes.isEmpty()) {
                logger.debug("Email account type list is empty");
                return;
            }

            for (String accountType : accountTypes) {
                // As in addToWhitelist, a failed removal for one type is only logged and the loop
                // goes on.
                boolean removed = devicePolicy.removeAccountsFromAdditionWhiteList(accountType, Collections.singletonList(email));
                String s = removed ? "successfully removed from whitelist" : "failed to remove from whitelist";
                logger.debug("Email account type: {} and Email: {} {}", accountType, email, s);
            }
        } else {
            logger.debug("Disable account addition DFC is not applied");
        }
    }
}
