/*
 * Reads email account settings stored under the "EmailConfig" section of SettingsStorage and turns
 * each stored index into an IxneRioAccount. getAccounts reads the stored account count and calls
 * createAccount for each index from 0 up to count minus one, keying the result map by account id.
 * hasEnabledAccount searches that freshly built map. Every field read falls back to false, 0 or an
 * empty string when no value is present, so a missing key never stops an account from being built.
 */
package emailconfig;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.email.ixnerio.configuration.IxneRioAccount;

import app.email.AccountSource;
import app.email.EmailAccount2;
import email.EmailType;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class EmailConfigStore extends SectionPayload implements AccountSource {
    /**
     * The count key is read without an index; every other key below is read once per account
     * through withIndex in the read helpers.
     */
    static final SettingsKey ACCOUNT_COUNT = SettingsKey.of("EmailConfig", "accountCount");
    static final SettingsKey ACCOUNT_ID = SettingsKey.of("EmailConfig", "id");
    static final SettingsKey PAYLOAD_ID = SettingsKey.of("EmailConfig", "PayloadId");
    static final SettingsKey TYPE = SettingsKey.of("EmailConfig", "type");
    static final SettingsKey SYNC_INTERVAL = SettingsKey.of("EmailConfig", "syncInterval");
    static final SettingsKey EMAIL_NOTIFICATION = SettingsKey.of("EmailConfig", "emailNotification");
    static final SettingsKey SIGNATURE = SettingsKey.of("EmailConfig", "signature");
    static final SettingsKey IS_DEFAULT = SettingsKey.of("EmailConfig", "isDefault");
    static final SettingsKey ADDRESS = SettingsKey.of("EmailConfig", "address");
    static final SettingsKey IN_AUTH_TYPE = SettingsKey.of("EmailConfig", "inAuthType");
    static final SettingsKey IN_ACCEPT_ALL_CERT = SettingsKey.of("EmailConfig", "inAcceptAllCert");
    static final SettingsKey IN_HOST = SettingsKey.of("EmailConfig", "inHost");
    static final SettingsKey IN_PORT = SettingsKey.of("EmailConfig", "inPort");
    static final SettingsKey IN_USER = SettingsKey.of("EmailConfig", "inUser");
    static final SettingsKey IN_PASSWORD = SettingsKey.of("EmailConfig", "inPassword");
    static final SettingsKey IN_USE_SSL = SettingsKey.of("EmailConfig", "inUseSSL");
    static final SettingsKey IN_USE_TLS = SettingsKey.of("EmailConfig", "inUseTLS");
    static final SettingsKey IN_PREFIX = SettingsKey.of("EmailConfig", "inPrefix");
    static final SettingsKey OUT_AUTH_TYPE = SettingsKey.of("EmailConfig", "outAuthType");
    static final SettingsKey OUT_ACCEPT_ALL_CERT = SettingsKey.of("EmailConfig", "outAcceptAllCert");
    static final SettingsKey OUT_HOST = SettingsKey.of("EmailConfig", "outHost");
    static final SettingsKey OUT_PORT = SettingsKey.of("EmailConfig", "outPort");
    static final SettingsKey OUT_USER = SettingsKey.of("EmailConfig", "outUser");
    static final SettingsKey OUT_PASSWORD = SettingsKey.of("EmailConfig", "outPassword");
    static final SettingsKey OUT_USE_SSL = SettingsKey.of("EmailConfig", "outUseSSL");
    static final SettingsKey OUT_USE_TLS = SettingsKey.of("EmailConfig", "outUseTLS");
    static final SettingsKey OUT_PREFIX = SettingsKey.of("EmailConfig", "outPrefix");
    static final SettingsKey ALLOW_FORWARDING = SettingsKey.of("EmailConfig", "allowForwarding");
    static final SettingsKey CAC_AUTH = SettingsKey.of("EmailConfig", "CacAuth");

    @Inject
    public EmailConfigStore(SettingsStorage result) {
        super("EmailConfig", result);
    }

    /**
     * Builds the per-account key from the base key and the index with an empty suffix, and yields
     * false when no boolean is stored there.
     */
    private boolean readBoolean(SettingsKey settingsKey, int index) {
        return storage.getValue(settingsKey.withIndex(index).withSuffix("")).getBoolean().or(false);
    }

    /**
     * Same key scheme as readBoolean, with 0 as the fallback.
     */
    private int readInt(SettingsKey settingsKey, int index) {
        return storage.getValue(settingsKey.withIndex(index).withSuffix("")).getInteger().or(0);
    }

    /**
     * Same key scheme as readBoolean, with an empty string as the fallback.
     */
    private String readString(SettingsKey settingsKey, int index) {
        return storage.getValue(settingsKey.withIndex(index).withSuffix("")).getString().or("");
    }

    @Override
    public Map<String, EmailAccount2> getAccounts() {
        Map<String, EmailAccount2> map = new HashMap<>();
        // The count is re-read from storage on every iteration; a count of 3 builds the accounts
        // at indexes 0, 1 and 2.
        for (int i = 0; i < getAccountCount(); i++) {
            EmailAccount2 account = createAccount(i);
            // The cast holds because createAccount always builds an IxneRioAccount; accounts that
            // share an id overwrite each other, so the highest index wins.
            map.put(((IxneRioAccount) account).getId(), account);
        }

        return map;
    }

    protected int getAccountCount() {
        // A missing count reads as 0, which makes getAccounts return an empty map.
        return storage.getValue(ACCOUNT_COUNT.withSuffix("")).getInteger().or(0);
    }

    /**
     * Returns true only for a IxneRioAccount whose address equals emailId and whose CAC flag is
     * set. A null emailId never matches.
     */
    public boolean hasEnabledAccount(final String emailId) {
        // Rebuilds every account from storage on each call and stops at the first match.
        return Iterables.any(getAccounts().values(), emailAccount -> {
                    if (emailAccount == null || !(emailAccount instanceof IxneRioAccount)) {
                        return false;
                    }

                    IxneRioAccount ixneRioAccount = (IxneRioAccount) emailAccount;
                    return ixneRioAccount.getAddress().equals(emailId) && ixneRioAccount.isCacAuth();
                }
        );
    }

    /**
     * The index is not checked against the stored count, so an index with nothing stored yields an
     * account made entirely of fallback values.
     */
    public EmailAccount2 createAccount(int idx) {
        IxneRioAccount account = new IxneRioAccount();
        account.setId(readString(ACCOUNT_ID, idx));
        account.setType(EmailType.fromString(readString(TYPE, idx)));
        account.setSyncInterval(readInt(SYNC_INTERVAL, idx));
        account.setEmailNotification(readInt(EMAIL_NOTIFICATION, idx));
        account.setSignature(readString(SIGNATURE, idx));
        account.setDefaultFlag(readBoolean(IS_DEFAULT, idx));
        account.setAddress(readString(ADDRESS, idx));
        account.setInAuthType(readInt(IN_AUTH_TYPE, idx));
        account.setInAcceptAllCert(readBoolean(IN_ACCEPT_ALL_CERT, idx));
        account.setInHost(readString(IN_HOST, idx));
        account.setInPort(readInt(IN_PORT, idx));
        account.setInUser(readString(IN_USER, idx));
        account.setInPassword(readString(IN_PASSWORD, idx));
        account.setInUseSsl(readBoolean(IN_USE_SSL, idx));
        account.setInUseTls(readBoolean(IN_USE_TLS, idx));
        account.setInPrefix(readString(IN_PREFIX, idx));
        account.setOutAuthType(readInt(OUT_AUTH_TYPE, idx));
        account.setOutAcceptAllCert(readBoolean(OUT_ACCEPT_ALL_CERT, idx));
        account.setOutHost(readString(OUT_HOST, idx));
        account.setOutPort(readInt(OUT_PORT, idx));
        account.setOutUser(readString(OUT_USER, idx));
        account.setOutPassword(readString(OUT_PASSWORD, idx));
        account.setOutUseSsl(readBoolean(OUT_USE_SSL, idx));
        account.setOutUseTls(readBoolean(OUT_USE_TLS, idx));
        account.setOutPrefix(readString(OUT_PREFIX, idx));
        account.setAllowForwarding(readBoolean(ALLOW_FORWARDING, idx));
        account.setCacAuth(readBoolean(CAC_AUTH, idx));
        account.setPayloadId(readString(PAYLOAD_ID,idx));
        // Runs after all fields are set, passing this store to the account.
        account.updatePayload(this);
        return account;
    }
}
