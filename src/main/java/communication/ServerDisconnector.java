/*
 * Connection controller whose availability depends on whether the agent accepts a DISCONNECT
 * message. Messaging and enrollment state are handled by the parent class.
 */
package communication;

import com.google.inject.Inject;

import app.agent.ConnectionController;
import app.control.MessageType;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.agent.EnrollmentManager;
import afw.cope.CopeAgent;

public class ServerDisconnector extends ConnectionController {

    private final CopeAgent messageSender;

    @Inject
    public ServerDisconnector(
            MessageBus messageBus,
            EnrollmentManager enrollmentManager,
            CopeAgent messageSender) {

        super(messageBus, enrollmentManager);
        this.messageSender = messageSender;
    }

    @Override
    public boolean isAvailable() {
        Message2 msg = MessageType.DISCONNECT.asMessage();
        // Builds a fresh DISCONNECT message on each call and returns the agent's answer on whether
        // that message is supported.
        return messageSender.isSupported(msg);
    }
}
