package app.email2;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import com.google.common.base.Optional;
import com.google.inject.Inject;

/**
 * Finds the server's settings of the account that an account event names: the event's type is
 * the account's section ("XEAS" for Exchange, "EmailConfig" for POP/IMAP), and the account is the
 * one stored there under the given MobiControl id. Its address is "emailAddress" (Exchange) or
 * "address"; "allowForwarding" and "allowHtml" are read as allowed when the section has no value.
 */
public class EmailAccountSettingsReader {
    static final String EXCHANGE_SECTION = "XEAS";

    private final SettingsStorage storage;

    @Inject
    public EmailAccountSettingsReader(SettingsStorage storage) {
        this.storage = storage;
    }

    public Optional<EmailAddressRestrictionSettings> findAccountSettings(EmailAccountReceiver.EmailAccountData account,
                                                                         String mobiControlId) {
        String section = account.getType();
        if (section == null || mobiControlId == null) {
            return Optional.absent();
        }
        int count = storage.getValue(SettingsKey.of(section, "accountCount")).getInteger().or(0);
        for (int index = 0; index < count; index++) {
            if (mobiControlId.equals(read(section, "id", index).getString().orNull())) {
                String address = read(section, EXCHANGE_SECTION.equals(section) ? "emailAddress" : "address", index)
                        .getString().or(account.getEmail());
                return Optional.of(new EmailAddressRestrictionSettings(address,
                        read(section, "allowForwarding", index).getBoolean().or(true),
                        read(section, "allowHtml", index).getBoolean().or(true)));
            }
        }
        return Optional.absent();
    }

    private app.settings.StorageValue read(String section, String name, int index) {
        return storage.getValue(SettingsKey.of(section, name).withIndex(index));
    }
}
