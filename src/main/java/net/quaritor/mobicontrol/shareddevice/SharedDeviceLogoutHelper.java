/*
 * Runs shared device logout in two steps: logoutSharedDevice stores a reason and dispatches the
 * shared device logout message, and sendLogoutNotification, which the event handler calls for that
 * message, reports the stored reason to the server and then logs out the user by type. The stored
 * reason acts as a pending-logout marker shared with the event handler, which resends the
 * notification when the connection returns and ends the PIN page on screen-off while it is set.
 */
package net.quaritor.mobicontrol.shareddevice;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.util2.KeyValueStore;

import comm.messages.NotifyType;
import comm.messages.NotificationSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Centralizes shared device logout handling.
 * <p>
 * The helper records the logout reason, notifies the server, and triggers
 * role-specific clean-up through the configured message bus.
 */
public final class SharedDeviceLogoutHelper {
    public static final String REASON_KEY = "Reason";
    private static final Logger LOGGER = LoggerFactory.getLogger(SharedDeviceLogoutHelper.class);
    private final NotificationSender commNotifyMsgSender;
    private final MessageBus messageBus;
    private final SharedDeviceSettings sharedDeviceSettingsStorage;
    private final  SharedDeviceManager sharedDeviceManager;

    @Inject
    public  SharedDeviceLogoutHelper(NotificationSender commNotifyMsgSender, MessageBus messageBus,
                                     SharedDeviceSettings sharedDeviceSettingsStorage, SharedDeviceManager sharedDeviceManager) {
        this.commNotifyMsgSender = commNotifyMsgSender;
        this.messageBus = messageBus;
        this.sharedDeviceSettingsStorage = sharedDeviceSettingsStorage;
        this.sharedDeviceManager = sharedDeviceManager;
    }

    public MessageBus getMessageBus() {
        return messageBus;
    }

    /**
     * Only a successful send clears the reason; on failure it stays stored so a later connection
     * change can resend it. An Azure user is logged out by posting LOGGED_OUT on the login status
     * message, a native user by sending USER_LOGOUT, and any other user gets neither.
     */
    public void sendLogoutNotification() {
        KeyValueStore b = new KeyValueStore();
        b.putString(REASON_KEY, sharedDeviceSettingsStorage.getLogoutReason());
        if (commNotifyMsgSender.trySendNotification(NotifyType.AGENT_INITIATED_LOGOUT_NOTIFY, b)) {
            if (sharedDeviceManager.isAzureUser()) {
                LOGGER.debug("Logging out the Azure user");
                messageBus.post(Message2.create(SharedDeviceConstants.MessageNames.LOGIN_STATUS_CHANGED, SharedDeviceConstants.LoginState.LOGGED_OUT));
            }else if (sharedDeviceManager.isNativeUser()) {
                LOGGER.debug("Logging out native shared device user");
                messageBus.send(SharedDeviceConstants.MessageNames.USER_LOGOUT);
            }
            sharedDeviceSettingsStorage.clearLogoutReason();
        } else {
            LOGGER.error("failed to send logout notification message to server");
        }
    }


    public void logoutSharedDevice(LogoutReason event) {
        // Stored before the dispatch because sendLogoutNotification reads the reason from storage,
        // not from this event.
        sharedDeviceSettingsStorage.setLogoutReason(event.getReason());
        LOGGER.debug("Sending shared device logout message");
        messageBus.dispatch(Message2.create(SharedDeviceConstants.MessageNames.SHARED_DEVICE_LOGOUT));
    }


    /**
     * Each constant carries the string that is stored and then sent to the server under
     * REASON_KEY.
     */
    public enum LogoutReason {
        CHARGING_INITIATED("SharedDeviceChargingInitiated"),
        USER_LOGOUT("SharedDeviceUserInitiated"),
        TIMEOUT_LOGOUT("SharedTordaRia"),
        PIN_PAGE_RESTART("SharedDevicePinPageRestart"),
        PIN_PAGE_TIMEOUT("SharedDevicePinPageTimeout");


        private final String reason;

        LogoutReason(final String reason) {
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }
    }
}
