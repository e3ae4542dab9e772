/*
 * Handles LG MDM error broadcasts for Exchange (EAS) account configuration and keeps mappings,
 * pending actions and DS error reports in step with them. onProcess passes the EAS config error
 * intent to handleEmailEasConfigError. That method reads the code, mode, account type and address
 * from the extras and finds the Exchange mapping whose native id holds that address. Error code
 * zero means success: the stored account is written back and its pending action removed. Any other
 * code goes to handleConfigError, which may delete the mapping, report to DS, and add or remove a
 * pending action.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util2.StringUtils;

import java.util.Map;

import app.email.EmailAccountRegistry;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import email.EmailAccountIdMapping;
import email.EmailAccountIdMappingDao;
import email.EmailAccountUtils;
import email.EmailConfigConstants;
import email.EmailErrorMessages;
import email.EmailType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import email.pending.EmailNotificationType;
import email.pending.EmailPendingActionManager;

import app.messagebus.MessageBus;
import app.messagebus.MessageBusException;

import comm.messages.LogEventType;

import ds.message.LogLevel;

import email.exchange.ExchangeAccount2;
import app.email.EmailAccount2;
import email.exchange.ExchangeAccountStore;

import resources.ResourceIds;

/**
 * Handles Exchange configuration error intents sent by LG MDM
 * for add, modify and delete operations.
 */
class LgExchangeConfigReceiver extends BroadcastReceiverWrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(LgExchangeConfigReceiver.class);

    private final EmailPendingActionManager notificationManager;

    private final EmailAccountRegistry configurationStorage;

    private final EmailAccountIdMappingDao mappingStorage;

    private final MessageBus messageBus;

    /**
     * Store that updateAccount writes successfully configured Exchange accounts back to.
     */
    private final ExchangeAccountStore reader;

    protected LgExchangeConfigReceiver(EmailPendingActionManager notificationManager, EmailAccountRegistry configurationStorage,
                                       EmailAccountIdMappingDao mappingStorage, ExchangeAccountStore reader, MessageBus messageBus) {
        this.notificationManager = notificationManager;
        this.configurationStorage = configurationStorage;
        this.mappingStorage = mappingStorage;
        this.messageBus = messageBus;
        this.reader = reader;
    }

    /**
     * Linear search over the accounts of the mapping's type, comparing each key with
     * mapping.getMobiControlId(). Returns null when no key matches.
     */
    private EmailAccount2 getAccount(EmailAccountIdMapping acctMapping) {
        Map<String, EmailAccount2> accountStore = configurationStorage.getAccountsByType(acctMapping.getAccountType());
        for (Map.Entry<String, EmailAccount2> e : accountStore.entrySet()) {
            if (e.getKey().equals(acctMapping.getMobiControlId())) {
                return e.getValue();
            }
        }

        return null;
    }

    private EmailAccountIdMapping getEmailAccountIdMappingFromAddress(String emailAddress) {
        // An empty address returns null without reading the mapping store, so every
        // mapping-dependent step is skipped.
        if (StringUtils.isEmpty(emailAddress)) {
            return null;
        }

        Map<String, EmailAccountIdMapping> mapByAccountType = mappingStorage.getMapByAccountType(EmailType.EXCHANGE);
        if (mapByAccountType == null || mapByAccountType.isEmpty()) {
            return null;
        }

        for (EmailAccountIdMapping mapping : mapByAccountType.values()) {
            // Native ids are split by PIPE_SPLIT_PATTERN, and the fourth part (index 3) is
            // compared with the address ignoring case. For example, parts [a, b, c, user@x] match
            // USER@X, while ids with three or fewer parts are skipped. The first match in map
            // iteration order wins.
            String[] nids = EmailConfigConstants.PIPE_SPLIT_PATTERN.split(mapping.getNativeId());
            if (nids.length > 3 && emailAddress.equalsIgnoreCase(nids[3])) {
                LOGGER.debug(" Found matching mapping record for email: ***");
                return mapping;
            }
        }

        return null;
    }

    private void handleConfigError(Context context, int configMode, String emailAddress, int errorCode, EmailAccountIdMapping mapping) {
        // config modes: 1 = add, 2 = modify, 3 = delete
        if (configMode == 1 || configMode == 2) {
            // If a failed add or modify left no such account on the device, its mapping is
            // deleted. The add branch below still uses the mapping object it was given.
            if (!EmailAccountUtils.hasExchangeAccount(context, emailAddress)) {
                LOGGER.debug(" Account {} has never been added", emailAddress);
                mappingStorage.delete(mapping);
            }

            LOGGER.warn(" Failed to configure Exchange account {email=***}");

            // canProceed decides, from mode, address and error code, whether this error is
            // reported to DS at all.
            if (EmailAccountUtils.canProceed(context, configMode, emailAddress, errorCode)) {
                sendConfigErrorToDS(context, messageBus, configMode, errorCode);
            }
        }

        else if (configMode == 3) {
            LOGGER.warn(" Failed to delete Exchange account");
        }


        // Only failed adds touch pending actions. An account-exists error removes the pending
        // action for the mapping's id. Any other error fills the stored account's user name and
        // address from the mapping and queues an Exchange pending action.
        if (configMode == 1) {
            if (mapping != null) {
                if (errorCode == EmailAccountUtils.EmailErrorCode.MDM_EC_ACCOUNT_EXIST_ERROR.getErrorCode()) {
                    notificationManager.removeAction(mapping.getMobiControlId());
                } else {
                    EmailAccount2 account = getAccount(mapping);
                    if (account != null) {
                        // No type check is made: the account found under the mapping's type must
                        // be an ExchangeAccount2, or this cast throws ClassCastException.
                        ExchangeAccount2 exchangeAccount = (ExchangeAccount2) account;
                        exchangeAccount.setUser(mapping.getUserName());
                        exchangeAccount.setEmailAddress(mapping.getEmailAddress());
                        notificationManager.addAction(EmailNotificationType.EXCHANGE, account);
                    }
                }
            }
        }
    }

    private void handleEmailEasConfigError(Context context, Bundle extras) {
        // Missing error code or mode default to -1, so a missing code is handled as a failure and
        // a missing mode matches no mode branch. A missing account type defaults to 0.
        int errorCode = extras.getInt("ERROR_CODE", -1);
        int configMode = extras.getInt("CONFIG_MODE", -1);
        int acctType = extras.getInt("ACCOUNT_TYPE", 0);
        String configAccount = extras.getString("CONFIG_ACCOUNT");

        if (acctType == EmailType.EXCHANGE.getCode()) {
            LOGGER.error(" Exchange config status, configAccount={} {type=EAS}, configMode={}, errorCode={}",
                    configAccount, EmailAccountUtils.getConfigActionName(configMode), EmailAccountUtils.formatErrorCode(errorCode));

            EmailAccountIdMapping mapping = getEmailAccountIdMappingFromAddress(configAccount);
            // Zero means the configuration succeeded; with no matching mapping, nothing is updated
            // or removed.
            if (errorCode == 0) {
                if (mapping != null) {
                    updateAccount(getAccount(mapping));
                    notificationManager.removeAction(mapping.getMobiControlId());
                }
            } else {
                handleConfigError(context, configMode, configAccount, errorCode, mapping);
            }
        }
    }

    private static void sendConfigErrorToDS(Context context, MessageBus messageBus, int configMode, int errorCode) {
        try {
            // Starts from a default message that modes 1 and 2 replace with formatted text. For
            // example, mode 2 formats MDM_MODIFY_CONFIG with the formatted error code.
            String txt = context.getString(EmailErrorMessages.getDefaultErrorResId());
            if (configMode == 1) {
                txt = context.getString(ResourceIds.MDM_CONFIG_ERROR_FORMAT,
                        "MDM_ADD_CONFIG", EmailAccountUtils.formatErrorCode(errorCode));
            } else if (configMode == 2) {
                txt = context.getString(ResourceIds.MDM_CONFIG_ERROR_FORMAT,
                        "MDM_MODIFY_CONFIG", EmailAccountUtils.formatErrorCode(errorCode));
            }

            messageBus.sendMessage(DsMessage.create(txt, LogEventType.DEVICE_ERROR, LogLevel.ERROR));
        } catch (MessageBusException e) {
            LOGGER.error("Failed sending config error report to DS", e);
        }
    }

    private void updateAccount(EmailAccount2 account) {
        // Missing or non-Exchange accounts are ignored, so the store sees only ExchangeAccount2
        // values.
        if (account != null && (account instanceof ExchangeAccount2)) {
            ExchangeAccount2 exchangeAccount = (ExchangeAccount2) account;
            reader.updateAccount(exchangeAccount);
        }
    }

    @Override
    public void onProcess(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action is logged and dropped before the equals call, which would
        // otherwise throw NullPointerException.
        if (action == null) {
            LOGGER.debug("No action received.");
            return;
        }

        // Only the EAS config error action is handled; all other actions are ignored.
        if (action.equals("com.lge.mdm.intent.action.EMAIL_EAS_CONFIG_ERROR")) {
            handleEmailEasConfigError(context, intent.getExtras());
        }
    }
}
