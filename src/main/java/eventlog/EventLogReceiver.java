/*
 * Receives add-log-event messages, reads the EventLogEntry stored under the MESSAGE key of the
 * payload, and logs its text again through the injected EventLogger at the matching level. Only
 * the text and level carry over, because the logger stamps a new time and zone.
 */
package eventlog;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Used to receive event log messages.
 */
@Subscriptions({@Subscription("net.quaritor.mobicontrol.ADD_LOG_EVENT")})
public class EventLogReceiver implements MessageReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(EventLogReceiver.class);

    private final EventLogger eventLogger;

    @Inject
    public EventLogReceiver(final EventLogger eventLogger) {
        this.eventLogger = eventLogger;
    }

    /**
     * @see MessageReceiver#receive(Message2)
     */
    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        // A payload without this key gives null, and the message is then ignored.
        EventLogEntry event = (EventLogEntry) message.getPayload().getObject(EventLogKeys.MESSAGE);

        if (event != null) {
            dispatch(event);
        }
    }

    /**
     * Dispatches the event based on its type
     */
    private void dispatch(final EventLogEntry event) {
        final EventLogType type = event.getType();
        switch (type) {
        case EVENT_LOG_INFO:
            eventLogger.logInfo(event.getText());
            break;
        case EVENT_LOG_WARNING:
            eventLogger.logWarning(event.getText());
            break;
        case EVENT_LOG_ERROR:
            eventLogger.logError(event.getText());
            break;
        // Debug entries reach this branch, so they go to the class logger instead of the event
        // log.
        default:
            LOG.error("Unsupported event log type! Event[{}] Type[{}]", event.getText(), type);
            break;
        }
    }
}
