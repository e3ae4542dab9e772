/*
 * Implements BusMessageFactory by passing both calls straight to the matching DsMessage.create
 * overload. The overload without a level leaves any default level to DsMessage.
 */
package ds.message;

import app.messagebus.Message2;

import comm.messages.LogEventType;

import net.quaritor.mobicontrol.ds.message.DsMessage;

public class DsBusMessageFactory implements BusMessageFactory {
    @Override
    public Message2 createMessageWithLevel(String message, LogEventType eventType, LogLevel logLevel) {
        return DsMessage.create(message, eventType, logLevel);
    }

    @Override
    public Message2 createMessage(String message, LogEventType eventType) {
        return DsMessage.create(message, eventType);
    }
}
