/*
 * Sends a notify message with a string payload to the DS and reports whether it was handed off.
 * The raw int type is mapped to NotifyType, and sending goes ahead only when canBeSentByApiService
 * allows that type, a device id is present and the connection controller reports connected. In
 * every other case it logs an error and returns false.
 */
package notify;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.KeyValueStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.CommMessageSender;
import comm.messages.NotifyMessage;
import comm.messages.NotifyType;

import app.accounts.ConnectionSettings;

import communication.ConnectionController;

public final class DsNotifier {
    private static final Logger LOG = LoggerFactory.getLogger(DsNotifier.class);
    private final ConnectionSettings connectionSettings;
    private final CommMessageSender messageSender;
    private final ConnectionController communicationManager;

    @Inject
    public DsNotifier(ConnectionSettings connectionSettings,
                      CommMessageSender commMessageSender,
                      ConnectionController communicationManager) {
        this.connectionSettings = connectionSettings;
        this.messageSender = commMessageSender;
        this.communicationManager = communicationManager;
    }

    public boolean sendNotify(int messageType, String data) {
        NotifyType notifyType = NotifyType.fromInt(messageType);
        if (NotifyType.canBeSentByApiService(notifyType)) {
            Optional<String> deviceId = connectionSettings.getDeviceId();
            if (deviceId.isPresent() && communicationManager.isConnected()) {
                LOG.debug("Send notify message to DS.");
                NotifyMessage message = new NotifyMessage(deviceId.get(), toBody(data), notifyType);
                // True means the message was passed to send; delivery is not confirmed here.
                messageSender.send(message);
                return true;
            }
            LOG.error("Cannot send notify message to DS, DeviceId is {}", deviceId);
        } else {
            LOG.error("Cannot send notify message to DS ");
        }

        return false;
    }

    /**
     * Wraps the payload under the single key data.
     */
    private KeyValueStore toBody(final String data) {
        KeyValueStore body = new KeyValueStore();
        body.putString("data", data);
        return body;
    }

    /**
     * Empty holder; its private constructor leaves COMPANION the only instance.
     */
    public static final Companion COMPANION = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }
}
