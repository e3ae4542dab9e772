/*
 * Implements EmailAccountService by turning each FullExchangeAccount into an LGMDMEXCHANGEConfig
 * through buildConfig, with toAgeFilterDays, toCalendarDays and normalizeRetrieveInterval
 * supplying the coded fields, and passing it to LgExchangeConfigManager. addAccount returns a
 * composite id joined with "|" from domain, user name, server and email, while findAccountId
 * returns the bare email address. deleteAccount and getEmailAddress accept either form, because a
 * split with fewer than four pieces falls back to the whole id. updateAccount needs the four-field
 * form, and no state is kept beyond the injected context and config manager.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.content.Context;

import com.google.common.base.Optional;
import com.lge.mdm.config.LGMDMEXCHANGEConfig;

import app.certificate.StringCipher;

import email.EmailAccountIdMapping;
import email.EmailAccountUtils;
import email.EmailConfigConstants;

import app.email.LgExchangeConfigManager;

import email.exchange.ExchangeAccount2;
import email.exchange.FullExchangeAccount;

import email.sync.EmailAccountService;

import app.text.Joiner2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static app.util2.StringUtils.isNullOrEmpty;

class LgExchangeAccountManager implements EmailAccountService {

    /**
     * Package-visible, and written by buildConfig into every config as maxAttachmentSize.
     */
    static final int MAX_ATTACHMENT_SIZE = 2097151;

    /**
     * The retrieve-interval input that normalizeRetrieveInterval maps to -1.
     */
    private final static int ERROR_SENTINEL = -2;
    private final static int BYTES_PER_KB = 1024;
    private final static int AGE_1_DAY = 1;
    private final static int AGE_3_DAYS = 3;
    private final static int AGE_7_DAYS = 7;
    private final static int AGE_14_DAYS = 14;
    private final static int AGE_30_DAYS = 30;
    private final static int AGE_90_DAYS = 90;
    private final static int AGE_180_DAYS = 180;
    private final static int AGE_3650_DAYS = 3650;
    private final static int CODE_ONE = 1;
    private final static int CODE_TWO = 2;
    private final static int CODE_THREE = 3;
    private final static int CODE_FOUR = 4;
    private final static int CODE_FIVE = 5;
    private final static int CODE_ONE_ALT = 1;
    private final static int CODE_TWO_ALT = 2;
    private final static int CODE_THREE_ALT = 3;
    private final static int CODE_FOUR_ALT = 4;
    private final static int CODE_FIVE_ALT = 5;
    private final static int CODE_SIX = 6;
    private final static int CODE_SEVEN = 7;
    private final static int CODE_EIGHT = 8;

    private static final Logger LOG = LoggerFactory.getLogger(LgExchangeAccountManager.class);

    private final Context context;
    /**
     * Receives every add, modify and delete call and supplies the device id; the provider hands
     * the same instance to every manager it creates.
     */
    private final LgExchangeConfigManager accountService;

    public LgExchangeAccountManager(LgExchangeConfigManager accountService, Context ctx) {
        this.context = ctx;
        this.accountService = accountService;
    }

    /**
     * Maps an input code to days: 1 to 1, 2 to 3, 3 to 7, 4 to 14, 6 to 90, 7 to 180 and 8 to
     * 3650, while 5 and any other value, such as 0 or 9, give 30. The AGE_1_DAY and AGE_7_DAYS
     * labels act here simply as the codes 1 and 7.
     */
    static int toCalendarDays(int ageFilterDays) {
        switch (ageFilterDays) {
            case AGE_1_DAY:
                return AGE_1_DAY;
            case CODE_TWO:
                return AGE_3_DAYS;
            case CODE_THREE:
                return AGE_7_DAYS;
            case CODE_FOUR:
                return AGE_14_DAYS;
            case CODE_SIX:
                return AGE_90_DAYS;
            case AGE_7_DAYS:
                return AGE_180_DAYS;
            case CODE_EIGHT:
                return AGE_3650_DAYS;
            case CODE_FIVE:
            default:
                return AGE_30_DAYS;
        }
    }

    /**
     * Contact, email and task sync and attachments are always on, the S/MIME options are zero or
     * false, and IdentityCertificateId is -1. Both addAccount and updateAccount build through
     * here, so a change affects creation and modification alike.
     */
    static LGMDMEXCHANGEConfig buildConfig(FullExchangeAccount fullExchangeAccount) {

        LGMDMEXCHANGEConfig accountConfig = new LGMDMEXCHANGEConfig();

        // Integer division converts only positive sizes, e.g. 5000 becomes 4 and 1023 becomes 0;
        // zero or negative values reach both truncation sizes unchanged.
        int maksEmailSizeKb = fullExchangeAccount.getEmailSize();
        if (maksEmailSizeKb > 0) {
            maksEmailSizeKb /= BYTES_PER_KB;
        }

        accountConfig.allowHTMLEmail = fullExchangeAccount.isAcceptAllCertificates();

        accountConfig.CalendarSyncronization = fullExchangeAccount.isPolicyEnforced();

        accountConfig.ContactsSyncronization = true;

        accountConfig.EmailSyncronization = true;

        accountConfig.TasksSyncronization = true;

        accountConfig.attachmentsEnabled = true;

        accountConfig.maxEmailBodyTruncationSize = maksEmailSizeKb;

        accountConfig.maxEmailHTMLBodyTruncationSize = maksEmailSizeKb;

        accountConfig.maxAttachmentSize = MAX_ATTACHMENT_SIZE;

        accountConfig.requireEncryptionSMIMEAlgorithm = 0;

        accountConfig.allowSMIMEEncryptionAlgorithmNegotiation = 0;

        accountConfig.IdentityCertificateId = -1;

        accountConfig.signedSMIMEAlgorithm = 0;

        accountConfig.requireEncryptedSMIMEMessages = false;

        accountConfig.allowSMIMESoftCerts = false;

        accountConfig.maxEmailAgeFilter = toAgeFilterDays(fullExchangeAccount.getEmailSyncPeriod());

        accountConfig.maxCalenderAgeFilter = toCalendarDays(fullExchangeAccount.getEmailSize());

        accountConfig.SSLRequired = fullExchangeAccount.isDefaultAccount() ||
                fullExchangeAccount.isAllowForwarding() ? true : false;

        accountConfig.retrieveInterval = normalizeRetrieveInterval(fullExchangeAccount.getAccountSyncDays());

        accountConfig.domain = fullExchangeAccount.getDomain();

        // A null or empty display name falls back to the user name.
        accountConfig.name = isNullOrEmpty(fullExchangeAccount.getDisplayName()) ? fullExchangeAccount.getUser() :
                fullExchangeAccount.getDisplayName();

        accountConfig.password = StringCipher.decryptOrOriginal(fullExchangeAccount.getPassword(), false);

        accountConfig.serverAddress = fullExchangeAccount.getServer();

        accountConfig.userEmail = fullExchangeAccount.getEmailAddress();

        accountConfig.userName = fullExchangeAccount.getUser();

        return accountConfig;
    }

    /**
     * -2 becomes -1 and -1 becomes 0, and any other value, e.g. 15, is returned as is, so the
     * output never holds -2.
     */
    static int normalizeRetrieveInterval(int retrieveInterval) {

        if (retrieveInterval == ERROR_SENTINEL) {
            return -1;
        }

        if (retrieveInterval == -1) {
            return 0;
        }

        return retrieveInterval;
    }

    /**
     * Code 1 gives 1 day, 3 gives 7, 4 gives 14 and 5 gives 30; every other code, including 2, 0
     * or 6, falls to 3 days.
     */
    static int toAgeFilterDays(int emailSyncPeriod) {

        switch (emailSyncPeriod) {
            case CODE_ONE_ALT:
                // 1 day
                return AGE_1_DAY;
            case CODE_THREE_ALT:
                return AGE_7_DAYS;
            case CODE_FOUR_ALT:
                return AGE_14_DAYS;
            case CODE_FIVE_ALT:
                // 30 days
                return AGE_30_DAYS;
            default:
                // 3 days
                return 3;
        }
    }

    /**
     * Takes the fourth piece when the split yields more than three, as for ids from addAccount,
     * else the whole id, as for the bare address from findAccountId.
     */
    private static String extractEmail(String id) {
        String[] items = EmailConfigConstants.PIPE_SPLIT_PATTERN.split(id);
        return items.length > 3 ? items[3] : id;
    }

    /**
     * Always reports true, since deleteExchangeConfig's outcome is not checked; the config is
     * addressed by email address, not by the composite id.
     */
    @Override
    public boolean deleteAccount(String accountId) {
        String emailAddress = extractEmail(accountId);

        LOG.debug("Deleting account {}", accountId);

        accountService.deleteExchangeConfig(emailAddress);
        return true;
    }

    @Override
    public String getEmailAddress(String accountId) {
        String[] items = EmailConfigConstants.PIPE_SPLIT_PATTERN.split(accountId);
        if (items.length > 3) {
            return items[3];
        } else {
            return accountId;
        }
    }

    /**
     * The id must split into at least four pieces because items[1] and items[3] are read
     * unconditionally; a bare email address would throw ArrayIndexOutOfBoundsException. The id is
     * returned unchanged even if the rebuilt config holds another domain, user or server.
     */
    @Override
    public String updateAccount(String accountId, FullExchangeAccount fullExchangeAccount) {
        LGMDMEXCHANGEConfig accountConfig = buildConfig(fullExchangeAccount);

        String[] items = EmailConfigConstants.PIPE_SPLIT_PATTERN.split(accountId);
        String userName = items[1];
        String userEmail = items[3];

        if (isNullOrEmpty(accountConfig.userEmail)) {
            accountConfig.userEmail = userEmail;
        }
        if (isNullOrEmpty(accountConfig.userName)) {
            accountConfig.userName = userName;
        }
        // An empty password is passed to modifyExchangeConfig as null; a non-empty one goes
        // through as is.
        if (accountConfig.password != null && accountConfig.password.isEmpty()) {
            accountConfig.password = null;
        }

        accountService.modifyExchangeConfig(accountConfig);

        return accountId;
    }

    /**
     * Returns a status string instead of an id when it does not create: DEFERRED_CREATION if the
     * email address, user or password is null or empty, and BUSY_CREATION if a mapping is given
     * but hasExchangeAccount finds no account for the address. With a non-null mapping the config
     * is therefore added only when such an account already exists.
     */
    @Override
    public String addAccount(FullExchangeAccount fullExchangeAccount, EmailAccountIdMapping idMapping) {
        boolean deferUser = isNullOrEmpty(fullExchangeAccount.getEmailAddress()) || isNullOrEmpty(fullExchangeAccount.getUser());
        boolean deferPassword = isNullOrEmpty(fullExchangeAccount.getPassword());
        if (deferUser || deferPassword) {
            LOG.info("Pending account id={}", fullExchangeAccount.getId());
            return "DEFERRED_CREATION";
        }

        if (idMapping != null && !EmailAccountUtils.hasExchangeAccount(context, fullExchangeAccount.getEmailAddress())) {
            LOG.warn("LG EAS: Account creation engaged - please wait ..");
            return "BUSY_CREATION";
        }

        LGMDMEXCHANGEConfig accountConfig = buildConfig(fullExchangeAccount);

        LOG.debug("Creating LG MDM account");

        accountService.addExchangeConfig(accountConfig);

        // This four-field id is the form that updateAccount and extractEmail split apart.
        return Joiner2.on("|").join(accountConfig.domain, accountConfig.userName, accountConfig.serverAddress, accountConfig
                .userEmail);
    }

    /**
     * Uses the email address itself as the id; idMapping is not consulted.
     */
    @Override
    public Optional<String> findAccountId(ExchangeAccount2 account, EmailAccountIdMapping idMapping) {
        if (EmailAccountUtils.hasExchangeAccount(context, account.getEmailAddress()))
            return Optional.of(account.getEmailAddress());

        return Optional.absent();
    }

    @Override
    public String getDeviceId() {
        return accountService.getActiveSyncId(0);
    }

}
