/*
 * Turns POP/IMAP configuration status messages into success or failure reports and pending-action
 * changes. processConfigStatus reads the error code, mode, account type and account id from the
 * bundle, ignores types other than POP and IMAP, and finds the mapping using the account id as its
 * native id. An error code of 0 with a mapping reports success and clears the pending action.
 * Positive codes are handled by mode and reported as failures, and for mode 1 the account may be
 * queued again with the stored user and address.
 */
package app.email2;

import android.content.Context;

import app.email.EmailAccount;
import app.email.EmailAccountRegistry;
import app.feature.PayloadIdentity;
import app.feature.PayloadRef;
import app.messagebus.Message;
import app.messagebus.MessageBundle;
import app.messagebus.MessageDeliveryException;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.ixnerio.policy.BaseIxneRioConfigReceiver;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import email.EmailAccountIdMapping;
import email.EmailAccountIdMappingDao;
import email.EmailAccountUtils;
import email.EmailType;
import email.pending.EmailNotificationType;
import email.pending.EmailPendingActionManager;

import execution.Pipeline;
import execution.SimpleTask;

import net.quaritor.mobicontrol.email.ixnerio.configuration.IxneRioAccount;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles POP/IMAP configuration status messages. Messages from the email error processor
 * are processed as tasks on the execution pipeline.
 */
@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.email.ixnerio.Processor"),
        @Subscription("net.quaritor.mobicontrol.email.error.Processor")
})
public class IxneRioConfigReceiver extends BaseIxneRioConfigReceiver {
    private static final Logger log = LoggerFactory.getLogger(IxneRioConfigReceiver.class);
    // Status reported when the server id is not found among the POP_IMAP registry accounts.
    private static final PayloadIdentity unknownStatus = new PayloadRef(-1);

    private final Pipeline taskExecutor;

    private final EmailAccountRegistry accountRegistry;
    private final Context context;
    private final EmailAccountIdMappingDao accountMappingStore;
    private final EmailAccountStore accountService;
    private final EmailPendingActionManager accountStore;

    @Inject
    public IxneRioConfigReceiver(EmailAccountStore accountService, EmailAccountRegistry accountRegistry, EmailPendingActionManager accountStore,
                                 EmailAccountIdMappingDao accountMappingStore, Pipeline taskExecutor, FeatureReportService reportService,
                                 Context context) {
        super(accountService, accountRegistry, taskExecutor, reportService);

        this.accountService = accountService;
        this.accountStore = accountStore;
        this.accountMappingStore = accountMappingStore;

        this.taskExecutor = taskExecutor;
        this.accountRegistry = accountRegistry;

        this.context = context;
    }

    // Called from the task created in receive, and runs processConfigStatus on the given receiver.
    static void forwardStatus(IxneRioConfigReceiver receiver, MessageBundle message) {
        receiver.processConfigStatus(message);
    }

    // Looks the id up among the POP_IMAP accounts in the registry, and a null result becomes
    // absent.
    private Optional<EmailAccount> findAccount(String id) {
        return Optional.fromNullable((EmailAccount) accountRegistry.getAccountsByType(EmailType.POP_IMAP).get(id));
    }

    // When the account is found, the account itself serves as the payload identity.
    private PayloadIdentity getAccountStatus(String configAccountId) {
        Optional<EmailAccount> account = findAccount(configAccountId);
        return account.isPresent() ? account.get() : unknownStatus;
    }

    // Modes 1 and 2: when EmailAccountUtils.hasLgeAccount returns false, the account is first
    // removed from the store, and the result is notified only when canProceed allows it. Mode 3
    // only logs a warning and falls through to default. Other modes do nothing.
    private void handleConfigResult(Context context, int stateType, EmailType accountType, String configAccount, int configError) {
        switch (stateType) {
            case 1:
            case 2:
                if (!EmailAccountUtils.hasLgeAccount(context, configAccount)) {
                    log.debug("Account has never been added");
                    accountService.removeAccount(configAccount);
                }

                if (EmailAccountUtils.canProceed(context, stateType, configAccount, configError)) {
                    accountService.notifyResult(stateType, accountType, configError);
                }
                break;

            case 3:
                log.warn("Failed to delete IMAP/POP3 account");
            default:
                break;
        }
    }

    private void processConfigStatus(MessageBundle message) {
        // Missing error and mode keys default to -1. A missing type defaults to UNDEFINED's code.
        int errorCode = message.getInt("ERROR_CODE", -1);
        int operationCode = message.getInt("CONFIG_MODE", -1);
        int accType = message.getInt("ACCOUNT_TYPE", EmailType.UNDEFINED.getCode());
        EmailType accountType = EmailType.fromInt(accType);
        String configAccount = message.getString("CONFIG_ACCOUNT");
        if (accountType != EmailType.POP && accountType != EmailType.IMAP) {
            return;
        }

        // The guard avoids building the action name and formatting the error code when info
        // logging is off.
        if (log.isInfoEnabled()) {
            log.info("POP/IMAP config status, configAccount={} {type={}}, configMode={}, errorCode={}", configAccount,
                    accountType.name(), EmailAccountUtils.getConfigActionName(operationCode), EmailAccountUtils.formatErrorCode(errorCode));
        }

        Optional<EmailAccountIdMapping> mapping = accountMappingStore.findByNativeId(configAccount);

        // At 0 or below, only 0 with a mapping counts as success. A negative code, including the
        // -1 default, or 0 without a mapping is logged as an unexpected state.
        if (errorCode <= 0) {
            if (errorCode == 0 && mapping.isPresent()) {
                EmailAccountIdMapping idMapping = mapping.get();
                accountService.reportSuccess(idMapping.getEmailAddress(), getAccountStatus(idMapping.getMobiControlId()));
                accountStore.removeAction(idMapping.getMobiControlId());
                return;
            }
            log.error("unexpected state");
            return;
        }
        // Positive codes are errors. The result is handled first, and then a failure is reported
        // if the account is mapped.
        handleConfigResult(context, operationCode, accountType, configAccount, errorCode);
        if (mapping.isPresent()) {
            EmailAccountIdMapping idMapping = mapping.get();
            final PayloadIdentity status = getAccountStatus(idMapping.getMobiControlId());
            accountService.reportFailure(idMapping.getEmailAddress(), status);
            // Only mode 1 goes on to decide whether the account is queued again.
            if (operationCode == 1) {
                updateAccountFromMapping(errorCode, idMapping);
            }
        }
    }

    // The account-exists error code only clears the pending action. Otherwise, the registry
    // account gets the user name and address stored in the mapping and is added back as a POP_IMAP
    // pending action. An account missing from the registry is left alone.
    private void updateAccountFromMapping(int errorCode, EmailAccountIdMapping idMapping) {
        int errorModeExist = EmailAccountUtils.EmailErrorCode.MDM_EC_ACCOUNT_EXIST_ERROR.getErrorCode();
        if (errorCode == errorModeExist) {
            accountStore.removeAction(idMapping.getMobiControlId());
            return;
        }
        Optional<EmailAccount> plAccount = findAccount(idMapping.getMobiControlId());
        if (plAccount.isPresent()) {
            // Assumes the POP_IMAP registry holds IxneRioAccount instances. Any other type throws
            // ClassCastException.
            IxneRioAccount popAccount = (IxneRioAccount) plAccount.get();
            popAccount.setInUser(idMapping.getUserName());
            popAccount.setAddress(idMapping.getEmailAddress());
            accountStore.addAction(EmailNotificationType.POP_IMAP, popAccount);
        }
    }

    // Messages for the error processor are handed to the pipeline as a task instead of being
    // processed inline. The final message parameter lets the anonymous task read it. Any other
    // destination goes to the base receiver.
    @Override
    public void receive(final Message message) throws MessageDeliveryException {
        if (message.hasDestination("net.quaritor.mobicontrol.email.error.Processor")) {
            taskExecutor.execute(new SimpleTask<Object, Throwable>() {
                @Override
                protected void executeInternal() {
                    IxneRioConfigReceiver.forwardStatus(IxneRioConfigReceiver.this, message.getData());
                }
            });
        } else {
            super.receive(message);
        }
    }
}
