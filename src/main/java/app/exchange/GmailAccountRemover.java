/*
 * Implements AccountRemover by queuing a pending action that asks the user to open Gmail and
 * delete the account. It does this only when the device is in a shared-user session or logging out
 * of one; in every other case the call does nothing.
 */
package app.exchange;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.pending.PendingAction;
import app.pending.PendingActionType;
import strings.StringKey;
import strings.StringRetriever;

import com.google.inject.Inject;

import email.pending.EmailNotificationType;
import email.pending.EmailPendingActionManager;

import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;

public class GmailAccountRemover implements app.exchange.AccountRemover {

    private final EmailPendingActionManager appManager;
    private final SharedDeviceManager sharedDeviceState;
    private final StringRetriever stringProvider;

    @Inject
    public GmailAccountRemover(EmailPendingActionManager appManager, SharedDeviceManager sharedDeviceState, StringRetriever stringProvider) {
        this.appManager = appManager;
        this.sharedDeviceState = sharedDeviceState;
        this.stringProvider = stringProvider;
    }

    private PendingAction buildRemovalMessage(String exchangeId) {
        Message2 pendingRemoveMessage = buildRemovalPayload(exchangeId);
        // The pending action uses the removal type and strings, and its id is the exchangeId
        // itself.
        PendingAction info = new PendingAction(PendingActionType.EAS_GMAIL_START_REMOVAL,
                                               stringProvider.getString(StringKey.PENDING_LAUNCH_GMAIL_REMOVAL),
                                               stringProvider.getString(StringKey.PENDING_LAUNCH_GMAIL_REMOVAL_DETAILS),
                                               pendingRemoveMessage);
        info.setId(exchangeId);

        return info;
    }

    private static Message2 buildRemovalPayload(String exchangeId) {
        MessageBundle messageBundle = new MessageBundle();
        // The id travels under the "email" key. ExchangeEmailPolicy passes the stored email
        // address as this id.
        messageBundle.putString("email", exchangeId);

        messageBundle.putString("notify", "net.quaritor.mobicontrol.ACTION_LAUNCH_GMAIL_APPLICATION_DELETE");
        return new Message2("net.quaritor.mobicontrol.policy.messagebus.pending.EAS", "apply", messageBundle);
    }

    @Override
    public void removeAccount(String exchangeId) {
        // Does nothing when the id is null, or when the device is neither logged in as a shared
        // user nor logging out.
        if (exchangeId != null && (sharedDeviceState.isLoggedInAsSharedUser() || sharedDeviceState.isLogoutInProgress())) {
            appManager.addPendingAction(EmailNotificationType.GMAIL_START_REMOVAL, buildRemovalMessage(exchangeId));
        }
    }
}
