/*
 * Static helpers for Exchange accounts: building an id-mapping record from account settings,
 * testing whether a login certificate is configured, and checking the server and email address
 * against regular expressions.
 */
package app.exchange;

import app.text.Joiner2;
import app.util2.StringUtils;

import email.EmailAccountIdMapping;
import email.EmailAccountIdMappingBuilder;
import email.exchange.ExchangeAccount2;
import email.exchange.FullExchangeAccount;

import java.util.regex.Pattern;

public final class ExchangeAccounts {

    private static final Pattern serverPattern = Pattern.compile("([\\w\\-.]+\\.[\\w]{2,})|(([\\d]{1,3}\\.){3}[\\d]{1,3})");
    private static final Pattern emailPattern = Pattern.compile("[\\w\\-.]+@[\\w\\-.]+\\.[\\w]{2,}");

    private ExchangeAccounts() {
    }

    public static EmailAccountIdMapping createAccount(ExchangeAccount2 settings) {
        String virtualId = Joiner2.getInstance("|").join(settings.getDomain(), settings.getUser(), settings.getServer(), settings.getEmailAddress());
        return new EmailAccountIdMappingBuilder().withMobiControlId(settings.getId()).withNativeId(virtualId).withUserName(settings.getUser())
            .withAccountType(settings.getType()).withEmailAddress(settings.getEmailAddress()).build();
    }

    public static boolean hasLoginCertificate(FullExchangeAccount account) {
        // Both getSignature() and getSyncSchedule() must be non-empty. AppRestrictionsBundles uses
        // this check to decide whether to look up a certificate alias.
        return !StringUtils.isNullOrEmpty(account.getSignature()) && !StringUtils.isNullOrEmpty(account.getSyncSchedule());
    }

    public static boolean isValidConfig(FullExchangeAccount account) {
        // A null account gives false. A null server or email also gives false, because
        // Pattern.matcher throws on null input.
        return account != null && account.getServer() != null && account.getEmailAddress() != null
            && serverPattern.matcher(account.getServer()).matches() && emailPattern.matcher(account.getEmailAddress()).matches();
    }
}
