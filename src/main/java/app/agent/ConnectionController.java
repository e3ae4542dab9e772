/*
 * Drives the server connection by posting connect and disconnect messages on the message bus,
 * gated by the enrollment manager's configuration check. Each method returns false when the bus
 * throws, so callers learn only whether a message was handed over, not whether the connection
 * changed.
 */
package app.agent;

import com.google.inject.Inject;

import app.control.MessageType;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.MessageBusException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionController implements ServerConnection {
    private static final Logger LOG = LoggerFactory.getLogger(ConnectionController.class);

    private final MessageBus messageBus;
    private final EnrollmentManager enrollmentManager;

    @Inject
    public ConnectionController(MessageBus messageBus, EnrollmentManager enrollmentManager) {
        this.messageBus = messageBus;
        this.enrollmentManager = enrollmentManager;
    }

    @Override
    public boolean connect(boolean force) {
        // With no deployment servers or no device identity, no connect message is sent.
        if (enrollmentManager.isConfigured()) {
            MessageBundle bundle = new MessageBundle();
            bundle.putBoolean("force", force);

            try {
                messageBus.sendMessage(MessageType.CONNECT_SILENT.asMessage(bundle));
            } catch (MessageBusException e) {
                LOG.error("failed sending connect message", e);
                return false;
            }

            return true;
        }

        LOG.error("Device could not connect! Missing configuration");
        return false;
    }

    @Override
    public boolean isConnected() {
        // Answers from the stored configuration alone; no message is sent and no live link is
        // checked.
        return enrollmentManager.isConfigured();
    }

    @Override
    public boolean isAvailable() {
        try {
            // The result depends only on whether this DISCONNECT message could be sent.
            messageBus.sendMessage(MessageType.DISCONNECT.asMessage());
        } catch (MessageBusException e) {
            LOG.error("failed sending dis-connect message", e);
            return false;
        }
        return true;
    }

    @Override
    public boolean disconnect() {
        try {
            messageBus.sendMessage(MessageType.DISCONNECT_SILENT.asMessage());
        } catch (MessageBusException e) {
            LOG.error("failed sending dis-connect message", e);
            return false;
        }
        return true;
    }
}
