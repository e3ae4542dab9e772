/*
 * Holds an immutable event-log notification made of text, an event type and a log level.
 * toBusMessage wraps it in a bus message on the event_log action, which
 * DsMessageDispatcher.onLogMessage subscribes to. toNotifyMessage turns it into an EVENT_LOG
 * NotifyMessage for the server, with the level sent as its integer code.
 */
package ds.message;

import kotlin.jvm.internal.Intrinsics;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;

import comm.messages.LogEventType;
import comm.messages.NotifyMessage;
import comm.messages.NotifyType;

public class EventLogMessage implements DsNotificationMessage {

    private final String text;

    private final LogEventType messageType;

    private final LogLevel logLevel;

    /**
     * Text may be null. A null type or level makes the constructor throw.
     */
    public EventLogMessage(String text, LogEventType messageType, LogLevel logLevel) {
        Intrinsics.checkNotNullParameter(messageType, "messageType");
        Intrinsics.checkNotNullParameter(logLevel, "logLevel");
        this.text = text;
        this.messageType = messageType;
        this.logLevel = logLevel;
    }

    public final LogLevel getLogLevel() {
        return this.logLevel;
    }

    public final String getText() {
        return this.text;
    }

    @Override // ds.message.DsNotificationMessage
    public LogEventType getMcEventType() {
        return this.messageType;
    }

    @Override // ds.message.DsNotificationMessage
    public Message2 toBusMessage() {
        MessageBundle messageBundle = new MessageBundle();
        // The object itself goes under KEY_MESSAGE, which is the key DsMessageDispatcher reads to
        // get it back.
        messageBundle.put(KEY_MESSAGE, this);
        // The second argument is left empty here.
        return new Message2("net.quaritor.mobicontrol.dsNotification.event_log", "", messageBundle);
    }

    @Override // ds.message.DsNotificationMessage
    public NotifyMessage toNotifyMessage(String deviceId) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        LogEventType logEventType = this.messageType;
        NotifyType notifyType = NotifyType.EVENT_LOG;
        // The level travels as its integer code, so WARN is sent as 1.
        return new NotifyMessage(this.text, deviceId, logEventType, notifyType, this.logLevel.toInt());
    }
}
