/*
 * Defines a server notification that can turn into a bus message or a NotifyMessage and reports
 * its event type.
 */
package ds.message;

import comm.messages.LogEventType;
import comm.messages.NotifyMessage;

import app.messagebus.Message2;

public interface DsNotificationMessage {

    /**
     * Key that holds the notification both in bus message extras and in serialized bundles.
     */
    public static final String KEY_MESSAGE = "message";

    public Message2 toBusMessage();

    public NotifyMessage toNotifyMessage(String deviceId);

    public LogEventType getMcEventType();

}
