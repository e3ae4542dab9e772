/*
 * Creates, updates and deletes POP/IMAP accounts through a PopImapClient rather than the native
 * account service, using the email address as the account key. validateAccount converts the
 * account into an info object, creates it, and returns the address as the native id, or an empty
 * string on failure. applyToDevice does no device work and only records the mapping and clears the
 * pending action. Updates rebuild the full info object and push it, and deletes pass the given id
 * to the client. A ParseFailure from the client is logged and becomes an empty or false result
 * instead of being thrown.
 */
package app.email2;

import android.content.Context;

import app.feature.FeatureException;
import app.messagebus.MessageBus;
import app.ixnerio.policy.AbstractIxneRioPolicy;
import app.util2.StringUtils;

import com.google.inject.Inject;

import email.EmailAccountIdMapping;
import email.EmailAccountIdMappingBuilder;
import email.EmailAccountIdMappingDao;
import email.pending.EmailPendingActionManager;

import error.wrapper.ParseFailure;

import mailclient.PopImapClient;

import net.quaritor.mobicontrol.email.ixnerio.configuration.IxneRioAccount;
import net.quaritor.mobicontrol.enterprise.email.IxneRioEmailAccountInfo;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import installation.EventReporter;

public class IxneRioDeviceAccountHandler extends AbstractIxneRioPolicy {

    private static final String POP3_PROTOCOL = "pop3";
    private static final String IMAP_PROTOCOL = "imap";
    private static final String SMTP_PROTOCOL = "smtp";
    /**
     * 5 * 1024, used for both the download buffer size and the maximum attachment size.
     */
    private static final int BUFFER_SIZE = 5 * 1024;
    /**
     * Fixed background sync interval. The per-account syncInterval is copied separately in
     * toAccountInfo.
     */
    private static final int SYNC_INTERVAL = 30;

    private static final Logger log = LoggerFactory.getLogger(IxneRioDeviceAccountHandler.class);

    private final PopImapClient ixneRioClient;
    private final EmailAccountIdMappingDao mappingStore;
    private final EmailPendingActionManager accountTracker;

    @Inject
    public IxneRioDeviceAccountHandler(Context context, EmailAccountIdMappingDao mappingStore, FeatureReportService reportService,
                                       EmailPendingActionManager accountTracker, MessageBus dsReporter, EventReporter eventReporter) {
        super(accountTracker, mappingStore, reportService, dsReporter, context, eventReporter);
        // The client is built here from the context rather than injected, so each handler holds
        // its own instance.
        ixneRioClient = new PopImapClient(context);
        this.mappingStore = mappingStore;
        this.accountTracker = accountTracker;
    }

    /**
     * All fields are filled inside one try block. An exception from any getter or from the trim
     * call is logged, and the info filled so far is returned, with the remaining fields left at
     * their defaults.
     */
    private static IxneRioEmailAccountInfo toAccountInfo(IxneRioAccount account) {
        IxneRioEmailAccountInfo info = new IxneRioEmailAccountInfo();
        try {
            info.emailAddress = account.getAddress();
            info.emailAppPackage = "com.android.email";
            info.accountName = account.getAddress();
            info.incomingUserName = account.getInUser();
            info.signature = account.getSignature();
            info.incomingPassword = account.getInPassword().trim();
            // type code 2 is IMAP
            info.incomingProtocol = (account.getType().getCode() == 2) ? IMAP_PROTOCOL : POP3_PROTOCOL;
            info.incomingServerAddress = account.getInHost();
            info.incomingServerPort = account.getInPort();
            info.incomingUseSecureConnection = account.isInUseSsl() || account.isInUseTls();
            info.outgoingProtocol = SMTP_PROTOCOL;
            info.outgoingServerAddress = account.getOutHost();
            info.outgoingServerPort = account.getOutPort();
            info.outgoingUseSecureConnection = account.isOutUseSsl() || account.isOutUseTls();
            // Outgoing authentication is always flagged on, even when no outgoing credentials are
            // copied below.
            info.useOutgoingAuthentication = true;

            // Without an outgoing user name, outgoingUserName and outgoingPassword are left unset.
            if (!StringUtils.isNullOrEmpty(account.getOutUser())) {
                info.outgoingUserName = account.getOutUser();
                info.outgoingPassword = account.getOutPassword();
            }

            info.downloadBufferSize = BUFFER_SIZE;
            info.maxAttachmentSize = BUFFER_SIZE;
            info.backgroundSyncInterval = SYNC_INTERVAL;

            info.syncInterval = account.getSyncInterval();
            info.isDefault = account.isDefaultFlag();
            info.useSignature = true;
            info.useDeletePolicy = true;
            // The account's notification code is copied unchanged.
            info.newEmailNotification = account.getEmailNotification();
        } catch (Exception e) {
            log.error("", e);
        }

        return info;
    }

    /**
     * isCreated is not checked, so the mapping is inserted and the pending action removed in every
     * case.
     */
    @Override
    protected void applyToDevice(IxneRioAccount popAccount, String nativeAccId, boolean isCreated) throws FeatureException {
        // No any action on the device
        mappingStore.insert(buildMapping(popAccount, nativeAccId));
        accountTracker.removeAction(popAccount.getId());
    }

    /**
     * Returns the address as the native id on success and an empty string when the client throws
     * ParseFailure. Other exceptions propagate.
     */
    @Override
    protected String validateAccount(IxneRioAccount popAccount) {
        IxneRioEmailAccountInfo info = toAccountInfo(popAccount);
        log.debug("Creating POP/IMAP account, config={}", info);

        try {
            ixneRioClient.createAccount(info);
            return popAccount.getAddress();
        } catch (ParseFailure e) {
            log.error("Failed to create account", e);
            return "";
        }
    }

    @Override
    protected EmailAccountIdMapping buildMapping(IxneRioAccount popAccount, String nativeAccId) {
        return new EmailAccountIdMappingBuilder()
                .withMobiControlId(popAccount.getId())
                .withNativeId(nativeAccId)
                .withUserName(popAccount.getInUser())
                .withAccountType(popAccount.getType())
                .withEmailAddress(popAccount.getAddress())
                .build();
    }

    /**
     * Returns true when the client call returns normally and false on ParseFailure, which is
     * logged with the id.
     */
    @Override
    protected boolean deleteAccountById(String accountId) {
        log.debug("Deleting account, account={}", accountId);

        try {
            ixneRioClient.deleteAccount(accountId);
            return true;
        } catch (ParseFailure e) {
            log.error("Failed deleting account {{}}", accountId, e);
            return false;
        }
    }

    /**
     * The info is built from the account alone and pushed to the client. A ParseFailure is logged
     * and not rethrown, so the caller sees no error.
     */
    @Override
    protected void updateMapping(EmailAccountIdMapping mapping, IxneRioAccount popAccount) {
        IxneRioEmailAccountInfo info = toAccountInfo(popAccount);
        try {
            ixneRioClient.updateAccount(info);
        } catch (ParseFailure e) {
            log.error("Failed to modify account", e);
        }
    }

    /**
     * Returns whether the client already holds an account for the address.
     */
    @Override
    public boolean shouldCreate(Context context, IxneRioAccount popAccount) {
        return ixneRioClient.hasAccount(popAccount.getAddress());
    }

    /**
     * The native id is the address itself, with no lookup.
     */
    @Override
    public String buildAccountId(Context context, IxneRioAccount popAccount) {
        return popAccount.getAddress();
    }
}
