/*
 * Posts ESIM_STATUS_NOTIFY messages through NotificationSender as key/value payloads built from
 * the KEY_ and VALUE_ constants, and keeps EsimStorage in step after removals. onError reports a
 * profile the user removed. onProfileDeleted reports the final outcome of any command, adding a
 * reason on failure. After a REMOVE_ESIM result it also clears the stored ongoing-removal record
 * and, on success, forgets the activation code.
 */
package net.quaritor.mobicontrol.esim;

import comm.messages.NotificationSender;
import comm.messages.NotifyType;
import app.util2.KeyValueStore;
import app.esim.ESimCommand;
import app.esim.ESimNotifier;
import app.esim.EsimStorage;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ESimStatusNotificationSender implements ESimNotifier {
    public static final String KEY_ACTION = "action";
    public static final String VALUE_SUCCESS = "success";
    public static final String KEY_REASON = "reason";

    public static final String VALUE_REMOVED_BY_USER = "removed_by_user";
    public static final String KEY_CODE = "code";
    public static final String KEY_RESULT = "result";
    public static final String VALUE_FAILURE = "failure";
    public static final Companion Companion = new Companion();
    private static final Logger logger = LoggerFactory.getLogger(ESimStatusNotificationSender.class);
    private final EsimStorage eSimStorage;
    private final NotificationSender commNotifyMsgSender;

    @Inject
    public ESimStatusNotificationSender(EsimStorage eSimStorage, NotificationSender commNotifyMsgSender) {
        this.eSimStorage = eSimStorage;
        this.commNotifyMsgSender = commNotifyMsgSender;
    }


    @Override
    public void onError(String activationCode) {
        // The payload is action=removed_by_user plus code set to the activation code; whether the
        // post succeeded is only logged.
        KeyValueStore keyValueStore = new KeyValueStore();
        keyValueStore.putString(KEY_ACTION, VALUE_REMOVED_BY_USER);
        keyValueStore.putString(KEY_CODE, activationCode);
        boolean isMessagePosted = commNotifyMsgSender.postNotification(NotifyType.ESIM_STATUS_NOTIFY, keyValueStore);
        logger.debug("Notification for eSIM with activation code: {} removed by user posted to DS status: {}", activationCode, isMessagePosted);
    }

    @Override
    public void onProfileDeleted(ESimOperationResult eSimOperationResult) {
        // Example: a REMOVE_ESIM Failure with reason r produces action set to the command's action
        // name, the code, result=failure and reason=r.
        KeyValueStore keyValueStore = new KeyValueStore();
        keyValueStore.putString(KEY_ACTION, eSimOperationResult.getEsimCommand().getActionName());
        keyValueStore.putString(KEY_CODE, eSimOperationResult.getActivationCodeValue());
        SubscriptionResult resultValue = eSimOperationResult.getResult();
        if (resultValue instanceof SubscriptionResult.Success) {
            keyValueStore.putString(KEY_RESULT, VALUE_SUCCESS);
        } else if (resultValue instanceof SubscriptionResult.Failure) {
            keyValueStore.putString(KEY_RESULT, VALUE_FAILURE);
            SubscriptionResult.Failure deliveredValue = (SubscriptionResult.Failure) resultValue;
            keyValueStore.putString(KEY_REASON, deliveredValue.getFailureReason());
        } else {
            // Waiting results are not final outcomes, so nothing is posted and the storage cleanup
            // below is skipped as well.
            logger.error("Unexpected result: {}", resultValue);
            return;
        }
        boolean isMessagePosted = commNotifyMsgSender.postNotification(NotifyType.ESIM_STATUS_NOTIFY, keyValueStore);
        logger.debug("{} eSIM operation with result: {} for activation code: {} completed with posted to DS status: {}",
                eSimOperationResult.getEsimCommand().getActionName(),
                resultValue,
                eSimOperationResult.getActivationCodeValue(),
                isMessagePosted);
        if (eSimOperationResult.getEsimCommand() == ESimCommand.REMOVE_ESIM) {
            // Cleared on Failure as well as on Success, and whether or not the notification was
            // posted, so a finished removal never stays recorded as ongoing.
            eSimStorage.deleteOngoingRemovalOperation();
            if (eSimOperationResult.getResult() instanceof SubscriptionResult.Success) {
                String activationCode = eSimOperationResult.getActivationCodeValue();
                // The code is dropped from storage only when known; a null code leaves storage as
                // it is apart from the cleared removal record.
                if (activationCode != null) {
                    eSimStorage.removeActivationCode(activationCode);
                }
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
