/*
 * Sends a prepared feedback string to the server as an app-feedback notify message, but only when
 * a device id is known and the connection controller reports a connection.
 */
package app.feedback;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.CommMessageSender;
import comm.messages.LogEventType;
import comm.messages.NotifyType;
import comm.messages.NotifyMessage;

import app.accounts.ConnectionSettings;
import communication.ConnectionController;

public class AppFeedbackSender {
    private static final Logger LOG = LoggerFactory.getLogger(AppFeedbackSender.class);

    private final ConnectionSettings deviceIdProvider;
    private final CommMessageSender messageSender;
    private final ConnectionController connectionStatus;

    @Inject
    public AppFeedbackSender(ConnectionSettings deviceIdProvider, CommMessageSender messageSender, ConnectionController connectionStatus) {
        this.deviceIdProvider = deviceIdProvider;
        this.messageSender = messageSender;
        this.connectionStatus = connectionStatus;
    }

    public boolean sendFeedback(String data) {
        Optional<String> deviceId = deviceIdProvider.getDeviceId();
        // Both conditions must hold. Otherwise the method returns false, which is what makes the
        // reporter keep the data for a later retry.
        if (deviceId.isPresent() && connectionStatus.isConnected()) {
            LOG.debug("Sending app feedback to DS..");
            NotifyMessage message = new NotifyMessage(data, deviceId.get(), LogEventType.CUSTOM_MESSAGE, NotifyType.APP_FEEDBACK);
            // Returns true once the message is handed to the sender; delivery is not confirmed
            // here.
            messageSender.send(message);
            return true;
        } else {
            // Logs the Optional itself, and this branch is also reached when an id is present but
            // there is no connection.
            LOG.warn("Cannot send feedback to DS, DeviceId is {}", deviceId);
        }
        return false;
    }
}
