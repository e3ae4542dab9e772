/*
 * Listens on the message bus for two messages. A device-ready message clears pending DS
 * authentication actions. An error message is decoded into a SyncResult; for authentication
 * results, the pending action of the matching kind (DS_AUTH or DS_AUTH_SSO) is replaced by a fresh
 * one carrying the result, automatic reconnect is turned off, and outright failures or refusals
 * also show a toast.
 */
package enrollment2;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings2;
import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import strings.StringKey;
import strings.StringRetriever;
import toast.ToastManager;

import comm.messages.SyncResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriptions({
		@Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"),
		@Subscription("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED")
})
public class AuthMessageReceiver implements MessageReceiver {
	private static final Logger logger = LoggerFactory.getLogger(AuthMessageReceiver.class);

	private final PendingActionManager pendingManager;
	private final ToastManager errorNotifier;
	private final ConnectionSettings2 dsSettings;
	private final StringRetriever stringRetriever;

	@Inject
	public AuthMessageReceiver(PendingActionManager pendingManager, ToastManager errorNotifier, ConnectionSettings2 dsSettings, StringRetriever stringRetriever) {
		this.pendingManager = pendingManager;
		this.errorNotifier = errorNotifier;
		this.dsSettings = dsSettings;
		this.stringRetriever = stringRetriever;
	}

	// Chooses the action type from the result. Plain and simple required-or-failed results map to
	// DS_AUTH, the two SSO-required results map to DS_AUTH_SSO, and any other result, such as
	// SYNC_RESULT_AUTH_REFUSED, returns with nothing changed.
	private void handleAuthRequired(SyncResult result) {
		String message;
		PendingActionType actionType;

		if (SyncResultUtils.isAuthRequiredResult(result)) {
			message = "net.quaritor.mobicontrol.policy.messagebus.pending.DS_AUTH";
			actionType = PendingActionType.DS_AUTH;
		} else if (result == SyncResult.SYNC_RESULT_AUTH_SSO_REQUIRED || result == SyncResult.SYNC_RESULT_AUTH_SSO_OR_LDAP_REQUIRED) {
			message = "net.quaritor.mobicontrol.policy.messagebus.pending.DS_AUTH_SSO";
			actionType = PendingActionType.DS_AUTH_SSO;
		} else {
			return;
		}

		// Deleting before adding leaves a single pending action of this type, so repeated errors
		// do not stack entries.
		pendingManager.deletePendingActionsOfType(actionType);

		PendingAction action = new PendingAction(actionType, stringRetriever.getString(StringKey.PENDING_DS_AUTHENTICATION_REQUIRED),
				stringRetriever.getString(StringKey.PENDING_DS_AUTHENTICATION_REQUIRED_DESCRIPTION),
				new Message2(message, null, result.toMessageData()));

		// Reconnect is disabled only after the action has been stored, and only for the two mapped
		// kinds.
		pendingManager.addPendingAction(action);
		dsSettings.setReconnectDisabled(true);
	}

	private void showAuthError(SyncResult result) {
		// SYNC_RESULT_AUTH_FAIL gets both a pending action and a toast; refused gets only the
		// toast; plain required results get no toast.
		if (result == SyncResult.SYNC_RESULT_AUTH_FAIL || result == SyncResult.SYNC_RESULT_AUTH_SIMPLE_FAIL || result == SyncResult.SYNC_RESULT_AUTH_REFUSED) {
			errorNotifier.show(result.getMessage(stringRetriever));
		}
	}

	// Only DS_AUTH entries are cleared; pending DS_AUTH_SSO actions stay in place.
	private void requestDsAuth() {
		pendingManager.deletePendingActionsOfType(PendingActionType.DS_AUTH);
	}

	@Override
    public void receive(final Message2 message) throws MessageDeliveryException {
	    logger.debug("- begin - message: {}", message);
	    if (message.hasName("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")) {
    		requestDsAuth();
	    } else if (message.hasName("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED")) {
	        SyncResult result = SyncResult.fromMessageData(message.getBundle());

	        // Both calls run for every auth result and each filters further, so a refused result
	        // reaches only the toast.
	        if (SyncResultUtils.isAuthResult(result)) {
	            handleAuthRequired(result);
                showAuthError(result);
	        }
	    }
	    logger.debug("- end");
    }
}
