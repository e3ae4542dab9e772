/*
 * Applies POP3/IMAP account payloads to the device through a device MDM config service and keeps
 * the local id mapping and pending-action state in step. These overrides are the hooks of
 * AbstractIxneRioPolicy. validateAccount builds a config from an IxneRioAccount, adds it on the
 * device and returns the address as the native id; applyToDevice then stores or refreshes the
 * mapping and clears the pending action. finishUpdate and updateMapping act only when shouldCreate
 * reports an account with that address. The constructor registers a broadcast receiver that
 * forwards config results to the message bus, and notifyResult, createAccount and updateAccount
 * post error logs and payload status reports.
 */
package net.quaritor.mobicontrol.email.ixnerio;

import android.content.Context;
import android.content.IntentFilter;

import app.broadcast.ReceiverRegistrar;
import app.email.LgIxneRioConfigManager;
import app.feature.FeatureException;
import app.feature.PayloadIdentity;
import app.messagebus.MessageBus;
import app.ixnerio.policy.AbstractIxneRioPolicy;
import app.util2.Preconditions2;
import app.util2.StringUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.lge.mdm.config.LGMDMPOPIMAPConfig;

import comm.messages.LogEventType;

import ds.message.LogLevel;

import email.EmailAccountIdMapping;
import email.EmailAccountIdMappingBuilder;
import email.EmailAccountIdMappingDao;
import email.EmailAccountUtils;
import email.EmailErrorMessages;
import email.EmailType;

import email.pending.EmailPendingActionManager;

import app.email2.EmailAccountStore;

import java.util.Map;

import payload.EventReporter;
import payload.InstallableType;

import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.email.ixnerio.configuration.IxneRioAccount;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import policy.feature.ApplyResult;
import policy.feature.FeatureType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resources.ResourceIds;

/**
 * LG Pop IMAP Account Manager class
 */
public class IxneRioAccountManager extends AbstractIxneRioPolicy implements EmailAccountStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(IxneRioAccountManager.class);

    /**
     * Device changes go through this service: add in validateAccount, modify in updateMapping and
     * delete in deleteAccountById.
     */
    private final LgIxneRioConfigManager accountService;
    private final EmailAccountIdMappingDao mappingStore;
    /**
     * Pending actions are keyed by the account's getId value and are removed in applyToDevice.
     */
    private final EmailPendingActionManager accountStateStore;
    private final MessageBus messageBus;
    private final Context context;

    private final EventReporter payloadReporter;

    /**
     * These fixed limits are written into every config built by buildLgConfig. MAX_ATTACHMENT_SIZE
     * is 5 * 1024 = 5120.
     */
    private static final int MAX_MAILS_TO_SHOW = 30;
    private static final int MAX_ATTACHMENT_SIZE = 5 * 1024;


    @Inject
    public IxneRioAccountManager(final LgIxneRioConfigManager accountService,
                                 final EmailAccountIdMappingDao mappingStore,
                                 final EmailPendingActionManager accountStateStore,
                                 final FeatureReportService reporter,
                                 final MessageBus messageBus,
                                 final Context context,
                                 final ReceiverRegistrar receiver,
                                 final EventReporter payloadReporter) {
        // The base class receives the same collaborators. This class also keeps its own references
        // for use in its overrides.
        super(accountStateStore, mappingStore, reporter, messageBus, context, payloadReporter);
        this.accountService = accountService;
        this.mappingStore = mappingStore;
        this.accountStateStore = accountStateStore;
        this.messageBus = messageBus;
        this.context = context;
        this.payloadReporter = payloadReporter;
        // The receiver's filter holds only the EAS config-error action. Matching broadcasts reach
        // the message bus as email error processor messages.
        receiver.registerReceiver(context, new LgIxneRioConfigReceiver(this.messageBus), new IntentFilter("com.lge.mdm.intent.action.EMAIL_EAS_CONFIG_ERROR"), 2);
    }

    /**
     * Update account id mapping with new account information
     *
     * @param mapping account mapping
     * @param emailAccount new account information
     */
    private void updateAccountMapping(EmailAccountIdMapping mapping, IxneRioAccount emailAccount) {
        // The replacement row keeps the old row's account id and takes everything else from
        // emailAccount. The native id becomes the current address, not the old row's native id. A
        // null emailAccount leaves the store untouched.
        LOGGER.debug("update account mapping id [{}] with new settings", mapping.getNativeId());
        if (emailAccount != null) {
            EmailAccountIdMapping newMapping = new EmailAccountIdMappingBuilder()
                    .withId(mapping.getAccountId())
                    .withMobiControlId(emailAccount.getId())
                    .withNativeId(emailAccount.getAddress())
                    .withUserName(emailAccount.getInUser())
                    .withAccountType(emailAccount.getType())
                    .withEmailAddress(emailAccount.getAddress())
                    .build();
            this.mappingStore.insert(newMapping);
        }
    }

    @Override
    protected void applyToDevice(IxneRioAccount emailAccount, String nativeId, boolean status) {
        // status must be true, and this check runs before any store is touched.
        Preconditions2.checkArgument(status, "Expected status to be true always for LG");

        // The lookup uses the payload id, not the native id. A re-applied payload whose address
        // changed therefore refreshes the row it already has.
        Optional<EmailAccountIdMapping> idMapping = Optional.fromNullable(this.mappingStore.findByMcId(emailAccount.getId()));

        if (idMapping.isPresent()) {
            updateAccountMapping(idMapping.get(), emailAccount);
        } else {
            LOGGER.debug("create new account mapping with id [{}] and settings", nativeId);
            this.mappingStore.insert(buildMapping(emailAccount, nativeId));
        }
        // This runs only after the mapping insert returns, so an exception from the insert leaves
        // the pending action in place.
        this.accountStateStore.removeAction(emailAccount.getId());
    }

    @Override
    protected void finishUpdate(EmailAccountIdMapping accountIdMapping, Map<String, IxneRioAccount> payloadsById) throws FeatureException {
        // payloadsById is keyed by payload id. When shouldCreate is false for that payload, the
        // base update is skipped and only a debug line is logged.
        if (shouldCreate(this.context, payloadsById.get(accountIdMapping.getMobiControlId())))
            super.finishUpdate(accountIdMapping, payloadsById);
        else
            LOGGER.debug("email account [{}] does not exist, need to create it ...", accountIdMapping.getEmailAddress());
    }

    /**
     * Copies the account into a new device config: the address becomes the name and user email,
     * auth type 1 enables password authentication, and SSL or TLS sets the SSL-required flag.
     * Passwords are trimmed, so a null password throws. The catch logs that exception and returns
     * the config with only the fields set before it.
     */
    protected LGMDMPOPIMAPConfig buildLgConfig(IxneRioAccount emailAccount)  {
        LGMDMPOPIMAPConfig config = new LGMDMPOPIMAPConfig();
        try {
            config.name = emailAccount.getAddress();
            config.accountType = emailAccount.getType().getCode();
            config.userEmail = emailAccount.getAddress();

            //IN
            config.POPIMAPpassword = emailAccount.getInPassword().trim();
            // Example: inAuthType 1 gives true, while 0 or any other value gives false.
            config.POPIMAPpasswordAuthentication = emailAccount.getInAuthType() == 1;
            config.POPIMAPserverAddress = emailAccount.getInHost();
            config.POPIMAPserverPort =  Integer.toString(emailAccount.getInPort());
            // Either flag is enough: inUseSsl=false with inUseTls=true still gives true.
            config.POPIMAPSSLRequired = emailAccount.isInUseSsl() || emailAccount.isInUseTls();
            config.POPIMAPuserName = emailAccount.getInUser();

            //OUT

            config.SMTPPassword = emailAccount.getOutPassword().trim();
            config.SMTPpasswordAuthentication = emailAccount.getOutAuthType() == 1;
            config.SMTPServerAddress = emailAccount.getOutHost();
            config.SMTPServerPort = Integer.toString(emailAccount.getOutPort());
            config.SMTPSSLRequired = emailAccount.isOutUseSsl() || emailAccount.isOutUseTls();
            config.SMTPuserName = emailAccount.getOutUser();

            config.maxMailsToShow = MAX_MAILS_TO_SHOW;
            config.maxAttachmentSize = MAX_ATTACHMENT_SIZE;
            config.retrieveInterval = emailAccount.getSyncInterval();

            // Every account gets S/MIME signing and encryption off and attachments on, whatever
            // the payload holds.
            config.signedSMIMEAlgorithm =0;
            config.requireEncryptionSMIMEAlgorithm =0;
            config.requireEncryptedSMIMEMessages =false;
            config.attachmentsEnabled = true;
            config.requireSignedSMIMEMessages =false;
            config.allowSMIMESoftCerts =false;
        }  catch(Exception ex)  {
            LOGGER.error("",ex);
        }

        return config;
    }

    @Override
    public void createAccount(String msg, PayloadIdentity identity) {
        // Stores a FAILURE report with the given message, flushes it at once, then reports false
        // for the payload id.
        this.reporter.storeReport(FeatureReport.builder(FeatureType.EXCHANGE).withPayload(identity).withMessage(msg).withResult(ApplyResult.FAILURE).build());
        this.reporter.flush();
        this.payloadReporter.reportStatus(InstallableType.PAYLOAD, identity.getPayloadId(), false);
    }

    @Override
    public void updateAccount(String msg, PayloadIdentity identity) {
        // Same as createAccount, but with a SUCCESS report and true for the payload id.
        this.reporter.storeReport(FeatureReport.builder(FeatureType.EXCHANGE).withPayload(identity).withMessage(msg).withResult(ApplyResult.SUCCESS).build());
        this.reporter.flush();
        this.payloadReporter.reportStatus(InstallableType.PAYLOAD, identity.getPayloadId(), true);
    }

    @Override
    public void notifyResult(int resultCode, final EmailType emailType,int failureCode) {
        try {
            String errorCode = EmailAccountUtils.formatErrorCode(failureCode);
            int msgResId = EmailErrorMessages.getDefaultErrorResId();
            String message = this.context.getString(msgResId);

            // resultCode 1 picks the add-config text and 2 the modify-config text; any other code
            // keeps the default error message. POP and IMAP use the pop string and every other
            // type uses the eas string. Example: resultCode 2 for IMAP formats the pop string with
            // "MDM_MODIFY_CONFIG" and the formatted failure code.
            if (resultCode == 1) {
                msgResId = (emailType == EmailType.POP || emailType == EmailType.IMAP) ? ResourceIds.str_mdmeasconfig_error_pop : ResourceIds.str_mdmeasconfig_error_eas;
                message = this.context.getString(msgResId, "MDM_ADD_CONFIG", errorCode);
            } else if (resultCode == 2) {
                msgResId = (emailType == EmailType.POP || emailType == EmailType.IMAP) ? ResourceIds.str_mdmeasconfig_error_pop : ResourceIds.str_mdmeasconfig_error_eas;
                message = this.context.getString(msgResId, "MDM_MODIFY_CONFIG", errorCode);
            }

            // Posted as a device error at ERROR level. Any exception while formatting or posting
            // is logged, not thrown.
            this.messageBus.postMessage(DsMessage.create(message, LogEventType.DEVICE_ERROR, LogLevel.ERROR));
        } catch (Exception e) {
            LOGGER.error("Failed sending config error report to DS", e);
        }
    }


    @Override
    protected String validateAccount(IxneRioAccount emailAccount) {
        // Adds the account on the device and returns its address as the native id. The return
        // value does not depend on the result of the add call.
        final LGMDMPOPIMAPConfig config = buildLgConfig(emailAccount);
        LOGGER.debug("Creating account, config={}", config);
        this.accountService.addIxneRioConfig(config);
        return emailAccount.getAddress();

    }

    @Override
    protected EmailAccountIdMapping buildMapping(IxneRioAccount account, String nativeId) {
        // Unlike updateAccountMapping, this sets no row id, and the native id comes from the
        // argument rather than from the address.
        return new EmailAccountIdMappingBuilder().withMobiControlId(account.getId()).withNativeId(nativeId).
                withUserName(account.getInUser()).withAccountType(account.getType()).
                withEmailAddress(account.getAddress()).build();
    }

    @Override
    protected boolean deleteAccountById(String accId) {
        // Returns true after the delete call whatever that call does; only an exception from it
        // changes the outcome.
        LOGGER.debug("Deleting account, account={}", accId);
        this.accountService.deleteIxneRioConfig(accId);
        return true;
    }

    @Override
    protected void updateMapping(EmailAccountIdMapping account, IxneRioAccount emailAccount) {
        // Modifies the device account only when shouldCreate is true; otherwise it only logs.
        if (shouldCreate(this.context, emailAccount)) {

            final LGMDMPOPIMAPConfig config = buildLgConfig(emailAccount);

            if(config!=null)  {
                EmailAccountUtils.clearEmptyPasswords(config);
                // Blank fields are filled from the stored mapping so the modify still targets the
                // right account: an empty user email takes the mapping's native id, which is also
                // used as the name.
                if (StringUtils.isEmpty(config.userEmail))
                    config.name = config.userEmail = account.getNativeId();

                // Empty incoming and outgoing user names fall back to the user name stored in the
                // mapping.
                if (StringUtils.isEmpty(config.POPIMAPuserName))
                    config.POPIMAPuserName = account.getUserName();

                if (StringUtils.isEmpty(config.SMTPuserName))
                    config.SMTPuserName = account.getUserName();

                LOGGER.debug("Modifying account, config={}", config);
                this.accountService.modifyIxneRioConfig(config);
            }

        } else {
            LOGGER.debug("failed to update non-existent email account [{}] ", emailAccount.getAddress());
        }
    }

    @Override
    public boolean shouldCreate(Context context, IxneRioAccount account) {
        // Delegates to EmailAccountUtils.hasLgeAccount with the address. finishUpdate and
        // updateMapping go ahead only when this returns true.
        return EmailAccountUtils.hasLgeAccount(context, account.getAddress());
    }

    @Override
    public String buildAccountId(Context context, IxneRioAccount account) {
        // The address is the account id, the same value that validateAccount returns as the native
        // id.
        return account.getAddress();
    }

}
