package commands;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.messagebus.MessageBusException;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import eventlog.EventLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * High-level logging service.
 *
 */
public class LogService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogService.class);

    private final EventLogger fileLogger;
    private final MessageBus messenger;
    private final BusMessageFactory messageFactory;

    @Inject
    LogService(final EventLogger fileLogger, final MessageBus messenger,
                      final BusMessageFactory messageFactory) {
        this.fileLogger = fileLogger;
        this.messenger = messenger;
        this.messageFactory = messageFactory;
    }

    /**
     * Bus failures are only logged, so the public log methods never throw MessageBusException.
     */
    private void sendToDs(final String message, final LogLevel logLevel) {
        try {
            messenger.sendMessage(messageFactory.createMessageWithLevel(message, LogEventType.CUSTOM_MESSAGE, logLevel));
        } catch (MessageBusException e) {
            LOGGER.error("Error sending Message to DS during log command", e);
        }
    }

    /**
     * Logs debug to file
     * @param message to get logged
     */
    public void logDebug(final String message) {
        fileLogger.logDebug(message);
    }

    /**
     * Logs error to file and sends it to DS
     * @param message to get logged
     */
    public void logError(final String message) {
        // The file is written before the DS send, so the file entry is kept even when the bus
        // fails.
        fileLogger.logError(message);
        sendToDs(message, LogLevel.ERROR);
    }

    /**
     * Logs info to file and sends it to DS
     * @param message to get logged
     */
    public void logInfo(final String message) {
        fileLogger.logInfo(message);
        sendToDs(message, LogLevel.INFO);
    }

    /**
     * Logs warning to file and sends it to DS
     * @param message to get logged
     */
    public void logWarning(final String message) {
        fileLogger.logWarning(message);
        sendToDs(message, LogLevel.WARN);
    }
}
