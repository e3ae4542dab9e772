/*
 * Turns an incoming bus message into a log message. It reads the "enrollmentMessage" string from
 * the payload, wraps it as a CUSTOM_MESSAGE event at INFO level through BusMessageFactory, and
 * sends it back on the MessageBus.
 */
package lockdown;

import javax.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;

public final class EnrollmentMessageSender {

    private final MessageBus messageBus;

    private final BusMessageFactory dsMessageMaker;

    @Inject
    public EnrollmentMessageSender(final MessageBus messageBus, final BusMessageFactory dsMessageMaker) {
        this.messageBus = messageBus;
        this.dsMessageMaker = dsMessageMaker;
    }

    private void postCustomMessage(final String message) {
        messageBus.send(dsMessageMaker.createMessageWithLevel(message, LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
    }

    public final void sendEnrollmentMessage(Message2 message) {
        // The payload key is fixed, so senders must store the text under exactly
        // "enrollmentMessage".
        postCustomMessage(message.getPayload().getString("enrollmentMessage"));
    }
}
