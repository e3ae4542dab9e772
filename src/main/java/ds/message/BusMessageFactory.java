/*
 * Declares how bus messages are built from text and a log event type, with an optional log level.
 */
package ds.message;

import app.messagebus.Message2;

import comm.messages.LogEventType;

public interface BusMessageFactory {
    Message2 createMessageWithLevel(String message, LogEventType logEventType, LogLevel logLevel);
    Message2 createMessage(String message, LogEventType logEventType);
}
