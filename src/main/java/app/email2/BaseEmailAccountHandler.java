/*
 * Pushes a POP/IMAP account configuration onto the device's native email service and keeps a table
 * that maps the server account id to a native account reference. applyToDevice gets an isCreated
 * flag: when it is true, the mapping row is recorded and the pending action is cleared; when it is
 * false, the account is looked up and a creation error is sent to the message bus. Updates turn
 * the stored mapping into a numeric id through the subclass's getNativeId, then push sync,
 * notification, signature, SSL and path-prefix settings in one builder chain. buildAccountId and
 * shouldCreate find an existing native account by address, host and protocol.
 */
package app.email2;

import android.content.Context;

import app.email.EmailAccountManager;
import app.feature.FeatureException;
import app.messagebus.MessageBus;
import app.ixnerio.policy.AbstractIxneRioPolicy;
import app.util2.StringUtils;

import com.google.inject.Inject;

import comm.messages.LogEventType;

import ds.message.LogLevel;

import email.EmailAccountIdMapping;
import email.EmailAccountIdMappingBuilder;
import email.EmailAccountIdMappingDao;
import email.EmailErrorMessages;
import email.EmailType;
import email.pending.EmailPendingActionManager;

import java.util.Locale;

import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.email.ixnerio.configuration.IxneRioAccount;
import net.quaritor.mobicontrol.knox.policy.EmailPolicy;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import installation.EventReporter;

public abstract class BaseEmailAccountHandler extends AbstractIxneRioPolicy {
    private static final Logger log = LoggerFactory.getLogger(BaseEmailAccountHandler.class);

    /**
     * Values of IxneRioAccount.getEmailNotification used by applyAccountSettings: 1 turns on
     * always-vibrate and 2 turns on silent-vibrate.
     */
    private static final int CONFIG_MODE_ADD = 1;
    private static final int CONFIG_MODE_UPDATE = 2;
    /**
     * Action codes for reportConfigError: 1 picks the create-account message and 2 the
     * modify-account message. Any other value keeps the generic English text.
     */
    private static final int ERROR_MODE_UPDATE = 2;
    private static final int ERROR_MODE_ADD = 1;

    /**
     * Native account service; it also provides the builder that applyAccountSettings uses to write
     * settings.
     */
    private final EmailAccountManager nativeAccountService;
    private final EmailPendingActionManager accountTracker;
    private final EmailAccountIdMappingDao mappingStore;
    private final MessageBus dsReporter;
    private final EmailPolicy emailPolicy;
    private final Context context;

    /**
     * The tracker, mapping store and bus are passed to the superclass and also kept here, so both
     * levels act on the same instances.
     */
    @Inject
    public BaseEmailAccountHandler(EmailAccountManager nativeAccountService, EmailPendingActionManager accountTracker, EmailAccountIdMappingDao mappingStore,
                               FeatureReportService reportService, MessageBus dsReporter, EmailPolicy emailPolicy, Context context, EventReporter eventReporter) {
        super(accountTracker, mappingStore, reportService, dsReporter, context, eventReporter);
        this.nativeAccountService = nativeAccountService;
        this.accountTracker = accountTracker;
        this.mappingStore = mappingStore;
        this.dsReporter = dsReporter;
        this.emailPolicy = emailPolicy;
        this.context = context;
    }

    /**
     * Writes each editable setting of an existing native account, every call keyed by
     * nativeAccountId, and then sends a single accounts-changed notification at the end of the
     * chain. SSL and TLS are folded into one flag per direction, so either being true passes true
     * to setIncomingSsl or setOutgoingSsl. For example, a notification value of 2 gives
     * always-vibrate false and silent-vibrate true, and a value of 0 turns both off.
     */
    private void applyAccountSettings(IxneRioAccount popAccount, long nativeAccountId) throws FeatureException {
        int notificationType = popAccount.getEmailNotification();
        boolean isCreated = isCreateMode(notificationType);
        boolean isUpdate = isUpdateMode(notificationType);

        nativeAccountService.accountBuilder()
                .setSyncInterval(popAccount.getSyncInterval(), nativeAccountId)
                .setAlwaysVibrateOnNotification(isCreated, nativeAccountId)
                .setSilentVibrateOnNotification(isUpdate, nativeAccountId)
                .setSignature(popAccount.getSignature(), nativeAccountId)
                .setIncomingAcceptAllCertificates(popAccount.isInAcceptAllCert(), nativeAccountId)
                .setIncomingSsl(popAccount.isInUseSsl() || popAccount.isInUseTls(), nativeAccountId)
                .setIncomingPathPrefix(popAccount.getInPrefix(), nativeAccountId)
                .setOutgoingAcceptAllCertificates(popAccount.isOutAcceptAllCert(), nativeAccountId)
                .setOutgoingSsl(popAccount.isOutUseSsl() || popAccount.isOutUseTls(), nativeAccountId)
                .setOutgoingPathPrefix(popAccount.getOutPrefix(), nativeAccountId)
                .notifyAccountsChanged();
        log.debug("Updated");
    }

    private static boolean isCreateMode(int notificationType) {
        return CONFIG_MODE_ADD == notificationType;
    }

    private static boolean isUpdateMode(int notificationType) {
        return CONFIG_MODE_UPDATE == notificationType;
    }

    /**
     * Resolves a localized error text for the account type and sends it to the message bus as a
     * DEVICE_ERROR event at ERROR level. Any exception, including one from the resource lookup, is
     * logged and caught here, so a reporting failure does not reach the caller.
     */
    private void reportConfigError(int action, EmailType accountType) {
        try {
            String errorMessage = "Failed to create/update email account";
            if (action == ERROR_MODE_ADD) {
                errorMessage = context.getString(EmailErrorMessages.getCreateAccountErrorResId(accountType));
            } else if (action == ERROR_MODE_UPDATE) {
                errorMessage = context.getString(EmailErrorMessages.getModifyAccountErrorResId(accountType));
            }
            dsReporter.sendMessage(DsMessage.create(errorMessage, LogEventType.DEVICE_ERROR, LogLevel.ERROR));
        } catch (Exception e) {
            log.error("Failed sending config error report to DS", e);
        }
    }

    /**
     * On success, the mapping row is inserted before the pending action for the account id is
     * removed. On failure, it checks whether a native IMAP account with this address and incoming
     * host exists anyway, with -1 meaning none. Both outcomes report a create error, and only the
     * found case also removes the pending action.
     */
    @Override
    protected void applyToDevice(IxneRioAccount popAccount, String nativeId, boolean isCreated) throws FeatureException {
        if (isCreated) {
            mappingStore.insert(buildMapping(popAccount, nativeId));
            accountTracker.removeAction(popAccount.getId());
        } else {
            long nativeAccountId = nativeAccountService.getAccountId(popAccount.getAddress(), popAccount.getInHost(), "imap");
            log.error("Failed creating email account {id={}, nativeAccId={}}", popAccount.getId(), nativeAccountId);
            if (nativeAccountId == -1) {
                reportConfigError(ERROR_MODE_ADD, popAccount.getType());
            } else {
                accountTracker.removeAction(popAccount.getId());
                reportConfigError(ERROR_MODE_ADD, popAccount.getType());
            }
        }
    }

    /**
     * Applies the account's forwarding permission to the email policy, keyed by address. A null or
     * empty address skips the policy call.
     */
    @Override
    protected void onAccountSaved(IxneRioAccount popAccount) {
        String accountId = popAccount.getAddress();
        if (!StringUtils.isNullOrEmpty(accountId)) {
            emailPolicy.setAllowEmailForwarding(accountId, popAccount.isAllowForwarding());
        }
    }

    /**
     * Stores the nativeId exactly as the caller passes it, together with user name, type and
     * address, so later lookups by native id or by address can find the row.
     */
    @Override
    protected EmailAccountIdMapping buildMapping(IxneRioAccount popAccount, String nativeId) {
        return new EmailAccountIdMappingBuilder()
                .withMobiControlId(popAccount.getId())
                .withNativeId(nativeId)
                .withUserName(popAccount.getInUser())
                .withAccountType(popAccount.getType())
                .withEmailAddress(popAccount.getAddress())
                .build();
    }

    /**
     * Subclasses turn an account into the string stored as the mapping's native id.
     * MappedEmailAccountHandler ignores the long argument and passes 0 at some call sites.
     */
    protected abstract String buildReference(IxneRioAccount popAccount, long nativeId);

    /**
     * Subclasses turn a stored mapping back into the numeric native id. A value of -1 means not
     * found, and updateMapping treats it as a modify error.
     */
    protected abstract long getNativeId(EmailAccountIdMapping mapping) throws FeatureException;

    @Override
    protected abstract String validateAccount(IxneRioAccount popAccount) throws FeatureException;

    /**
     * A -1 id reports a modify error and skips the settings push. Any other id gets the full
     * settings from applyAccountSettings.
     */
    @Override
    protected void updateMapping(EmailAccountIdMapping mapping, IxneRioAccount popAccount) throws FeatureException {
        long nativeAccountId = getNativeId(mapping);
        if (nativeAccountId == -1) {
            reportConfigError(ERROR_MODE_UPDATE, popAccount.getType());
            log.error("Failed updating account {id={}} due to invalid native Id", popAccount.getId());
            return;
        }
        applyAccountSettings(popAccount, nativeAccountId);
    }

    /**
     * True when buildAccountId finds a native account, that is, when it returns a non-empty
     * string.
     */
    @Override
    public boolean shouldCreate(Context context, IxneRioAccount popAccount) throws FeatureException {
        return !StringUtils.isNullOrEmpty(buildAccountId(context, popAccount));
    }

    /**
     * Tries up to three lookups, each only when the previous one gave a negative id: the address
     * with the protocol name upper-cased, then the same with it lower-cased, then the incoming
     * user name with the protocol as written. Locale.ENGLISH keeps the case mapping independent of
     * the device locale. If the display name were "Imap", the tries would use IMAP, imap, then
     * Imap. The result is the id as a decimal string, or an empty string when all three lookups
     * fail.
     */
    @Override
    public String buildAccountId(Context context, IxneRioAccount popAccount) throws FeatureException {
        String protocol = popAccount.getType().getDisplayName();
        long accountId = nativeAccountService.getAccountId(popAccount.getAddress(), popAccount.getInHost(), protocol.toUpperCase(Locale.ENGLISH));
        if (accountId < 0) {
            accountId = nativeAccountService.getAccountId(popAccount.getAddress(), popAccount.getInHost(), protocol.toLowerCase(Locale.ENGLISH));
        }

        if (accountId < 0) {
            accountId = nativeAccountService.getAccountId(popAccount.getInUser(), popAccount.getInHost(), protocol);
        }

        return accountId < 0 ? "" : Long.toString(accountId);
    }
}
