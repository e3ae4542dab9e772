/*
 * Sends script log text onto the message bus as custom-message events at a chosen level, after
 * writing it to the local debug log.
 */
package app.script;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;

public class LogMessageSender {

    private static final Logger logger = LoggerFactory.getLogger(LogMessageSender.class);

    private final MessageBus messageSender;
    private final BusMessageFactory messageFactory;


    @Inject
    public LogMessageSender(MessageBus messageBus, BusMessageFactory messageFactory) {
        this.messageSender = messageBus;
        this.messageFactory = messageFactory;
    }

    public void logError(String message) {
        logMessage(message, LogLevel.ERROR);
    }

    /**
     * The local debug line is written before sending, so it appears even if the bus send throws;
     * logError and logWarning only fix the level.
     */
    public void logMessage(String message, LogLevel level) {
        logger.debug("DS log message: {}, logLevel: {}", message, level);
        messageSender.sendMessage(messageFactory.createMessageWithLevel(
                message,
                LogEventType.CUSTOM_MESSAGE,
                level));
    }

    public void logWarning(String message) {
        logMessage(message, LogLevel.WARN);
    }
}
