/*
 * Reacts to bus messages about the device password policy being applied or cleared, the user
 * becoming present and password-reset results. receive runs onReceive and then
 * ensureKeyguardQuality for every message. onReceive sends a SUCCESS policy status back on the bus
 * when an applied policy is compliant or the policy is cleared. It also turns reset results into a
 * log line, an event-journal entry and a DsMessage. On USER_PRESENT, ensureKeyguardQuality
 * schedules a delayed recheck of the credential storage that may request its unlock. Fields are
 * normally injected; newInstance assigns them directly instead.
 */
package net.quaritor.mobicontrol.auth.receiver;

import com.google.inject.Inject;

import policy.feature.ApplyResult;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import ds.message.LogLevel;

import strings.StringKey;
import strings.StringRetriever;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.auth.LockdownAuthPasswordPolicyProcessor;
import net.quaritor.mobicontrol.auth.PasswordPolicyException;
import net.quaritor.mobicontrol.auth.PasswordPolicyNotificationManager;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import eventlog.EventLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.LogEventType;

import app.keystore.CredentialStorage;
import app.keystore.KeyStoreState;

import encryption.StorageEncryptionPolicy;

@Subscriptions(
{
	@Subscription("net.quaritor.mobicontrol.password-policy-applied"),
	@Subscription("net.quaritor.mobicontrol.password-policy-cleared"),
	@Subscription("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"),
	@Subscription("net.quaritor.mobicontrol.auth.RESET_PASSWORD")
})

public class PasswordOrPolicyChangedListener implements MessageReceiver
{
	// Milliseconds, because Timer.schedule takes its delay in milliseconds: a wait of 3 seconds.
	private static final int KEYGUARD_CHECK_DELAY = 3000;
	private static final Logger LOGGER = LoggerFactory.getLogger(PasswordOrPolicyChangedListener.class);

	@Inject
	private DeviceAdministrationManager deviceAdministrationManager;
	@Inject
	private StringRetriever stringRetriever;
	@Inject
	private EventLogger eventJournal;
	@Inject
	private MessageBus messageBus;
	@Inject
	private StorageEncryptionPolicy storageEncryptionProcessor;
	@Inject
	private PasswordPolicyNotificationManager passwordPolicyNotificationManager;
	@Inject
	private PasswordPolicyProcessor passwordPolicyProcessor;
	@Inject
	private CredentialStorage keyStoreLockManager;
	@Inject
	private LockdownAuthPasswordPolicyProcessor lockdownAuthPasswordPolicyProcessor;

	// The && short-circuits, so while the lockdown auth password policy is enabled the
	// notification manager is never asked and the result is false.
	private boolean checkPolicyCompliance() throws PasswordPolicyException {
		return !lockdownAuthPasswordPolicyProcessor.isAuthPasswordPolicyEnabled()
				&& getPolicyNotificationManager().checkPolicyCompliance();
	}

  static PasswordOrPolicyChangedListener newInstance(DeviceAdministrationManager deviceAdministrationManager, StringRetriever stringRetriever, EventLogger eventJournal, MessageBus messageBus, StorageEncryptionPolicy storageEncryptionProcessor, PasswordPolicyNotificationManager passwordPolicyNotificationManager, LockdownAuthPasswordPolicyProcessor lockdownAuthPasswordPolicyProcessor ){
         PasswordOrPolicyChangedListener listener = new PasswordOrPolicyChangedListener();
         listener.stringRetriever=stringRetriever;
		 listener.eventJournal= eventJournal;
		 listener.messageBus = messageBus;
		 listener.storageEncryptionProcessor=storageEncryptionProcessor;
		 listener.deviceAdministrationManager = deviceAdministrationManager;
		 listener.passwordPolicyNotificationManager=passwordPolicyNotificationManager;
		 listener.lockdownAuthPasswordPolicyProcessor = lockdownAuthPasswordPolicyProcessor;
  return listener;
   }

	protected void ensureKeyguardQuality(Message2 message) {
		if (message.isSameDestination("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT")) {
			// The first check runs on the bus thread. The recheck in the task runs later because
			// the state may have changed meanwhile.
			if (keyStoreLockManager.getState() == KeyStoreState.REQUIRE_STORAGE_PASSWORD) {
				// Each qualifying USER_PRESENT message creates its own Timer, and so its own
				// background thread.
				Timer timer = new Timer();
				// Checks the keystore state again after a delay and requests an unlock if still needed
				TimerTask testTimerTask = new TimerTask() {

					@Override
					public void run() {
                        try {
                            // All three must hold; for example, if the active policy's minimum
                            // length is 0, no unlock is requested even while storage still needs
                            // its password.
                            if (keyStoreLockManager.getState() == KeyStoreState.REQUIRE_STORAGE_PASSWORD &&
									deviceAdministrationManager.isAdminActive() &&
									passwordPolicyProcessor.getActivePolicy().getPasswordMinimumLength() > 0) {
								LOGGER.info("Requesting keystore unlock ..");
								keyStoreLockManager.unlock(true);
							}
						} catch (PasswordPolicyException e) {
							LOGGER.error("Failed to get password policy", e);
						} finally {
							// Runs in finally so the one-shot timer's thread is stopped even when
							// the policy lookup throws.
							timer.cancel();
						}
					}
				};
				timer.schedule(testTimerTask, KEYGUARD_CHECK_DELAY);
			}
		}
	}

	// Overridable accessor; the managed-profile subclass reaches the notification manager through
	// it.
	protected PasswordPolicyNotificationManager getPolicyNotificationManager() {
		return passwordPolicyNotificationManager;
	}

	protected void handlePasswordReset(Message2 message) {
		String result;
		// Starts as success and is cleared only on the failure branch.
		boolean resetResult = Boolean.TRUE;
		boolean encrypted = false;
		// Only the action "success" counts as success; any other action is treated as a failed
		// reset.
		if (message.matchesAction("success")) {
			result = stringRetriever.getSystemString(StringKey.EVENTLOG_ACTION_RESET_PASSWORD);
		}
		else {
			resetResult = false;
			// Encryption is checked only on failure, to choose between the two failure messages
			// and levels.
			encrypted = storageEncryptionProcessor.isInternalEncrypted();
			if (encrypted) {
				result = stringRetriever.getSystemString(StringKey.EVENTLOG_ACTION_RESET_FAILED_BY_ENCRYPTION);
			}
			else {
				result = stringRetriever.getSystemString(StringKey.EVENTLOG_ACTION_RESET_FAIL);
			}
		}
		if (resetResult) {
			LOGGER.info(result);
			eventJournal.logInfo(result);
		}
		else {
			if (encrypted) {
				LOGGER.warn(result);
				eventJournal.logWarning(result);
			}
			else {
				LOGGER.error(result);
				eventJournal.logError(result);
			}
		}
		// The level follows the same three cases as the logging above: success gives INFO, failure
		// on encrypted storage gives WARN, and any other failure gives ERROR.
		messageBus.sendMessage(DsMessage.create(result, LogEventType.CUSTOM_MESSAGE,
				resetResult ? LogLevel.INFO : (encrypted ? LogLevel.WARN : LogLevel.ERROR)));
	}

	protected void onReceive(Message2 notification) {
		// The admin check gates only the applied and USER_PRESENT cases. An applied message while
		// admin is inactive matches none of the branches and is ignored. Cleared and reset
		// messages are handled whatever the admin state.
		if (deviceAdministrationManager.isAdminActive()
				&& (notification.isSameDestination("net.quaritor.mobicontrol.password-policy-applied")
				|| notification.isSameDestination("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"))) {
			try {
				boolean isPolicyCompliant = checkPolicyCompliance();
				LOGGER.debug("Receive message: {}, isPolicyCompliant: {}", notification, isPolicyCompliant);
				if (isPolicyCompliant) {
					// USER_PRESENT also runs the compliance check, but only logs the result;
					// success is sent only for an applied policy.
					if (notification.isSameDestination("net.quaritor.mobicontrol.password-policy-applied")) {
						updatePasswordPolicyStatusSuccess();
					}
				}
			} catch (PasswordPolicyException e) {
				LOGGER.error("Exception ", e);
			}
		}
		else if (notification.isSameDestination("net.quaritor.mobicontrol.password-policy-cleared")) {
			// The base class passes true here, while the managed-profile subclass passes false for
			// its own cleared message.
			getPolicyNotificationManager().passwordCleared(true);
			updatePasswordPolicyStatusSuccess();
		}
		else if (notification.isSameDestination("net.quaritor.mobicontrol.auth.RESET_PASSWORD")) {
			handlePasswordReset(notification);
		}
	}

	@Override
	public void receive(Message2 notification) {
		LOGGER.info("Received password policy message Message={}", notification);
		onReceive(notification);
		// Runs after onReceive for every message, but acts only on USER_PRESENT.
		ensureKeyguardQuality(notification);
	}

	void updatePasswordPolicyStatusSuccess() {
		LOGGER.debug("send UPDATE_PASSWORD_POLICY_STATUS {}", ApplyResult.SUCCESS);
		MessageBundle bundle = new MessageBundle();
		bundle.put("status", ApplyResult.SUCCESS);
		// The action is empty; the outcome travels only in the bundle, under the key "status".
		messageBus.sendMessage(new Message2("net.quaritor.mobicontrol.UPDATE_PASSWORD_POLICY_STATUS", "", bundle));
	}

}
