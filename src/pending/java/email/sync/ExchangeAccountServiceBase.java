/*
 * Manages native Exchange ActiveSync accounts through ExchangeAccountManager and implements
 * EmailAccountService. An add fills in defaults and defers creation when the user, address or
 * credentials are missing. Otherwise it creates the account and returns a key that joins domain,
 * user, server and address with pipes. Update and delete accept either that key or a plain numeric
 * id and turn it into the native id through resolveAccountId. Successful creates and updates, and
 * every delete, send notifyAccountsChanged. Subclasses override createEasAccount,
 * updateEasAccount, buildAccountConfig and onBeforeCreate to extend these steps.
 */
package email.sync;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.email.ExchangeAccountManager;
import app.email.ExchangeAccountManager.ExchangeAccountBuilder;
import app.certificate.StringCipher;
import app.util2.ParseUtils;
import app.util2.StringUtils;

import email.EmailAccountIdMapping;
import email.EmailConfigConstants;
import email.exchange.ExchangeAccount2;
import email.exchange.FullExchangeAccount;

import app.text.Joiner2;

import net.quaritor.mobicontrol.knox.policy.Account;
import net.quaritor.mobicontrol.knox.policy.EmailPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExchangeAccountServiceBase implements EmailAccountService {
    protected static final int DEFAULT_PROTOCOL_LEVEL = 2;
    /**
     * Used when the account's sync interval is 0.
     */
    protected static final int DEFAULT_SYNC_INTERVAL = 60;
    /**
     * Used when the account has no protocol version.
     */
    protected static final String DEFAULT_PROTOCOL_VERSION = "12.0";
    private static final Logger LOG = LoggerFactory.getLogger(ExchangeAccountServiceBase.class);

    private final ExchangeAccountManager exchangeAccountApi;
    private final EmailPolicy emailPolicy;
    private final Context context;

    @Inject
    public ExchangeAccountServiceBase(final ExchangeAccountManager exchangeAccountApi,
                                      final EmailPolicy emailPolicy,
                                      final Context context) {
        this.exchangeAccountApi = exchangeAccountApi;
        this.emailPolicy = emailPolicy;
        this.context = context;
    }

    /**
     * Normalises the account in place before creation: it keeps the sync period within 1 to 5 and
     * replaces null text fields with empty strings. Because of this, the period that reaches
     * createEasAccount from addAccount is never 0.
     */
    private static void applyDefaults(final FullExchangeAccount accountInfo) {
        int syncType = accountInfo.getEmailSyncPeriod();
        // Any out-of-range period, such as 0 or 7, becomes 2.
        if (syncType < 1 || syncType > 5) {
            accountInfo.setEmailSyncPeriod(2);
        }
        boolean alwaysVibrate = accountInfo.isVibrateAlways();
        boolean vibrateSilent = accountInfo.isVibrateWhenSilent();
        // The two vibrate modes exclude each other; when both are set, always-vibrate wins.
        if (alwaysVibrate && vibrateSilent) {
            accountInfo.setVibrateWhenSilent(false);
        }
        if (accountInfo.getServerPathPrefix() == null) {
            accountInfo.setServerPathPrefix("");
        }
        if (accountInfo.getSenderName() == null) {
            accountInfo.setSenderName("");
        }
        if (accountInfo.getSignature() == null) {
            accountInfo.setSignature("");
        }
        // Certificate-only accounts get an empty password instead of null; the credential check in
        // addAccount still passes because the alias is non-empty.
        if (accountInfo.getPassword() == null && !StringUtils.isEmpty(accountInfo.getCertificateAlias())) {
            accountInfo.setPassword("");
        }
    }

    @Override
    public boolean deleteAccount(final String accountId) throws EmailAccountException {
        final long existingAccountId = resolveAccountId(accountId);
        final boolean result = exchangeAccountApi.deleteAccount(existingAccountId);
        LOG.debug("deleting account {}, result: {}", existingAccountId, result);
        exchangeAccountApi.notifyAccountsChanged();
        return result;
    }

    @Override
    public String getEmailAddress(final String accountId) {
        final long existingAccountId = resolveAccountId(accountId);
        String emailAddress = null;
        if (existingAccountId > 0) {
            final Account accountInfo = exchangeAccountApi.getAccountDetails(existingAccountId);
            if (accountInfo != null) {
                emailAddress = accountInfo.getEmailAddress();
            }
        }
        return emailAddress;
    }

    @Override
    public String updateAccount(final String accountId, final FullExchangeAccount accountInfo)
            throws EmailAccountException {
        final long existingAccountId = resolveAccountId(accountId);
        final String result;

        if (existingAccountId == -1) {
            result = null;
        } else {
            long id = updateEasAccount(accountInfo, existingAccountId);
            if (id >= 0) {
                result = buildAccountKey(accountInfo);
            } else {
                result = null;
            }
        }

        return result;
    }

    @Override
    public String addAccount(final FullExchangeAccount accountInfo, final EmailAccountIdMapping mapping) throws EmailAccountException {
        // Runs before the checks below, so an account is normalised even when its creation is
        // deferred.
        applyDefaults(accountInfo);

        // An account needs both a user and an email address, plus a password or a certificate
        // alias, to be created now.
        final boolean isIdentityNotSet = StringUtils.isEmpty(accountInfo.getUser()) || StringUtils.isEmpty(accountInfo.getEmailAddress());
        final boolean isCredsNotSet = StringUtils.isEmpty(accountInfo.getPassword()) && StringUtils.isEmpty(accountInfo.getCertificateAlias());

        final String accountKey;
        if (isIdentityNotSet || isCredsNotSet) {
            LOG.info("Pending account id={}", accountInfo.getId());
            // No native account is made; this marker is returned in place of an account key.
            accountKey = "DEFERRED_CREATION";
        } else {
            onBeforeCreate(accountInfo);
            // The forwarding policy is applied in the finally block, so it runs even when
            // createEasAccount returns null or throws.
            try {
                accountKey = createEasAccount(accountInfo);
            } finally {
                applyForwardingPolicy(accountInfo);
            }
        }

        return accountKey;
    }

    @Override
    public Optional<String> findAccountId(ExchangeAccount2 accountInfo, EmailAccountIdMapping mapping) {
        final Optional<String> result;
        if (StringUtils.isEmpty(accountInfo.getUser())
                || StringUtils.isEmpty(accountInfo.getServer())) {
            result = Optional.absent();
        } else {
            long existingAccountId = resolveAccountIdFromInfo(accountInfo);
            if (existingAccountId <= 0) {
                result = Optional.absent();
            } else {
                result = Optional.of(String.valueOf(existingAccountId));
            }
        }
        return result;
    }

    /**
     * Collects settings for an existing account on a builder from ExchangeAccountManager, tagging
     * each with the account id; callers finish by calling notifyAccountsChanged on the builder. A
     * sync period of 0 becomes 6 and a sync interval of 0 becomes 60.
     */
    protected ExchangeAccountBuilder buildAccountConfig(FullExchangeAccount accountInfo, long accountId) throws EmailAccountException {
        // If there is no sync type set, use the default one
        int syncType = accountInfo.getEmailSyncPeriod();
        if (syncType == 0) {
            syncType = 6;
        }

        final ExchangeAccountBuilder builder = exchangeAccountApi.accountBuilder()
                .setSsl(accountInfo.isSslEnabled() || accountInfo.isTlsEnabled(), accountId)
                .setAcceptAllCertificates(accountInfo.isAcceptAllCertificates(), accountId)
                .setAlwaysVibrateOnNotification(accountInfo.isVibrateAlways(), accountId)
                .setSilentVibrateOnNotification(accountInfo.isVibrateWhenSilent(), accountId)
                .setSignature(accountInfo.getSignature(), accountId)
                .setPastDaysToSync(syncType, accountId)
                .setSyncInterval(defaultIfZero(accountInfo.getSyncInterval(), DEFAULT_SYNC_INTERVAL), accountId)
                .setSenderName(accountInfo.getSenderName(), accountId)
                .setAccountName(accountInfo.getDisplayName(), accountId);


        // An empty password is left off the builder, so an update without one passes no password.
        if (!StringUtils.isEmpty(accountInfo.getPassword())) {
            builder.setPassword(StringCipher.decryptOrOriginal(accountInfo.getPassword(), false), accountId);
        }
        return builder;
    }

    /**
     * Builds the key domain|user|server|email, writing a null domain as the \NULL\ marker. For
     * example, (null, u, s, e) gives "\NULL\|u|s|e", and splitAccountKey turns the marker back
     * into null.
     */
    protected String buildAccountKey(final FullExchangeAccount accountInfo) {
        final String domain = accountInfo.getDomain() == null ? "\\NULL\\" : accountInfo.getDomain();
        return Joiner2.withDelimiter("|").join(
                domain, accountInfo.getUser(), accountInfo.getServer(),
                accountInfo.getEmailAddress());
    }

    @Override
    public String getDeviceId() throws EmailAccountException {
        return "";
    }

    /**
     * Creates the account with one addNewAccount2 call. A non-negative id leads to a change
     * broadcast and the account key being returned; a negative id returns null.
     */
    protected String createEasAccount(final FullExchangeAccount accountInfo) throws EmailAccountException {
        final String displayName = accountInfo.getDisplayName();
        final String emailAddress = accountInfo.getEmailAddress();
        final String user = accountInfo.getUser();
        final String domain = accountInfo.getDomain();
        // If there is no sync type set, use the default one
        int syncType = accountInfo.getEmailSyncPeriod();
        if (syncType == 0) {
            syncType = 6;
        }
        final int syncInterval = defaultIfZero(accountInfo.getSyncInterval(), DEFAULT_SYNC_INTERVAL);

        final boolean isDefault = accountInfo.isDefault();
        final String senderName = accountInfo.getSenderName();
        final String protocolVersion = defaultIfEmpty(accountInfo.getProtocolVersion(), DEFAULT_PROTOCOL_VERSION);
        final String signature = accountInfo.getSignature();
        final boolean vibrateAlways = accountInfo.isVibrateAlways();
        final boolean vibrateSilent = accountInfo.isVibrateWhenSilent();
        final String server = accountInfo.getServer();
        final boolean useSsl = accountInfo.isSslEnabled() || accountInfo.isTlsEnabled();
        final boolean useTls = accountInfo.isTlsEnabled();
        final boolean acceptAllCerts = accountInfo.isAcceptAllCertificates();
        final String password = StringCipher.decryptOrOriginal(accountInfo.getPassword(), false);
        final String serverPathPrefix = accountInfo.getServerPathPrefix();

        // The password is logged only as "**", and only when it is non-empty.
        LOG.debug("Setting EAS account: {displayName:[{}], emailAddress:[{}], user:[{}], domain:[{}], syncPeriod:[{}],syncInterval:[{}], isDefault:[{}], senderName:[{}], proto:[{}], signature:[{}],vibrateAlways:[{}], vibrateSilent:[{}], server:[{}], ssl:[{}], tls:[{}], acceptAllCerts:[{}],Password:[{}], serverPathPrefix:[{}]",
                displayName, emailAddress, user, domain, syncType, syncInterval, isDefault, senderName, protocolVersion, signature,
                vibrateAlways, vibrateSilent, server, useSsl, useTls, acceptAllCerts, StringUtils.isEmpty(password) ? "" : "**", serverPathPrefix);
        final long accountId = exchangeAccountApi.addNewAccount2(
                displayName,
                emailAddress,
                user,
                domain, syncType, syncInterval,
                isDefault,
                senderName,
                protocolVersion,
                signature,
                vibrateAlways,
                vibrateSilent,
                server,
                useSsl,
                useTls,
                acceptAllCerts,
                password,
                serverPathPrefix);

        final String result;
        if (accountId >= 0L) {
            exchangeAccountApi.notifyAccountsChanged();
            result = buildAccountKey(accountInfo);
            LOG.debug("EAS account change broadcast with id={}", accountId);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Updates an existing account and returns the id that was updated, which may differ from the
     * one passed in. Returns -1 when the manager has no such account or setBaseParameters fails.
     */
    protected long updateEasAccount(final FullExchangeAccount accountInfo, final long accountId) throws EmailAccountException {
        final Account existingAccount = exchangeAccountApi.getAccountDetails(accountId);

        final long result;

        if (existingAccount == null) {
            result = -1;
            LOG.debug("Failed to update EAS account {}", accountId);
        } else {
            final String oldUser = (StringUtils.isEmpty(existingAccount.getDomain()) ? "" : existingAccount.getDomain() + "\\")
                    + existingAccount.getUser();
            final String newUser = (StringUtils.isEmpty(accountInfo.getDomain()) ? "" : accountInfo.getDomain() + "\\")
                    + accountInfo.getUser();

            long id = accountId;
            // Base parameters are rewritten only when the user, address or server changed;
            // otherwise the id is kept and only the other settings are applied.
            if (!oldUser.equals(newUser)
                    || !existingAccount.getEmailAddress().equals(accountInfo.getEmailAddress())
                    || !existingAccount.getServer().equals(accountInfo.getServer())) {
                id = exchangeAccountApi.setBaseParameters(
                        accountInfo.getUser(),
                        accountInfo.getDomain(),
                        accountInfo.getEmailAddress(),
                        accountInfo.getServer(), accountId);
            }

            if (id == -1) {
                result = -1;
                LOG.debug("Failed to update EAS account {}", accountId);
            } else {
                // The builder applies the remaining settings to the possibly new id and then sends
                // the accounts-changed notification.
                buildAccountConfig(accountInfo, id).notifyAccountsChanged();
                result = id;
                LOG.debug("Updated EAS account {}", id);
            }
        }

        return result;
    }

    /**
     * Lets subclasses reach Android resources, such as the localised error messages used when a
     * certificate is missing.
     */
    protected final Context getContext() {
        return context;
    }

    /**
     * Reverses buildAccountKey: splits the key on the pipe pattern and turns the \NULL\ marker in
     * the domain position back into null.
     */
    protected static String[] splitAccountKey(final String accountKey) {
        final String[] tokens = EmailConfigConstants.PIPE_SPLIT_PATTERN.split(accountKey);
        if (tokens[0].equals("\\NULL\\")) {
            tokens[0] = null;
        }
        return tokens;
    }

    /**
     * For example, (0, 60) gives 60 and (15, 60) gives 15.
     */
    protected int defaultIfZero(final int value, final int defaultValue) {
        return value == 0 ? defaultValue : value;
    }

    /**
     * Accepts both forms of account id. A numeric string such as "42" is parsed and used directly;
     * anything else is treated as an account key and looked up by its domain, user and server
     * segments.
     */
    protected long resolveAccountId(final String accountId) {
        final Optional<Long> longOpt = ParseUtils.parseLong(accountId);
        final long existingAccountId;
        if (longOpt.isPresent()) {
            existingAccountId = longOpt.get();
        } else {
            final String[] segments = splitAccountKey(accountId);
            existingAccountId = exchangeAccountApi.getAccountId(segments[0], segments[1], segments[2]);
        }
        return existingAccountId;
    }

    /**
     * Looks up by domain, user and server; the email address appears only in the log.
     */
    protected long resolveAccountIdFromInfo(ExchangeAccount2 accountInfo) {
        LOG.debug("Account info: {} | {} | {}", accountInfo.getDomain(),
                accountInfo.getUser(), accountInfo.getEmailAddress());
        return exchangeAccountApi.getAccountId(accountInfo.getDomain(),
                accountInfo.getUser(), accountInfo.getServer());
    }

    /**
     * Null or empty values take the default.
     */
    protected String defaultIfEmpty(final String value, final String defaultValue) {
        return StringUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * Hook that runs only for an add that isn't deferred, just before createEasAccount; it does
     * nothing here.
     */
    protected void onBeforeCreate(FullExchangeAccount accountInfo) {

    }

    /**
     * Sets the email forwarding permission for the address through EmailPolicy, and is skipped
     * when the address is empty.
     */
    protected void applyForwardingPolicy(final FullExchangeAccount accountInfo) {
        if (!StringUtils.isEmpty(accountInfo.getEmailAddress())) {
            emailPolicy.setAllowEmailForwarding(accountInfo.getEmailAddress(), accountInfo.isEmailForwardingAllowed());
        }
    }

}
