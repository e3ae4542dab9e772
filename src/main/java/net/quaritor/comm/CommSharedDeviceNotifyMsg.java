/*
 * Builds and parses a shared-device notification of message type 32: a notify type sent as a
 * count, a device ID, and a key/value payload sent as one string. The constructor seeds the
 * payload with the caller's key and value, a fixed type entry of 2 and an event code taken from
 * the log event type. readBody hands the payload string to parse on the existing payload object,
 * and getDestination returns that same object.
 */
package net.quaritor.comm;

import kotlin.jvm.internal.DefaultConstructorMarker;
import comm.messages.LogEventType;
import comm.messages.NotifyType;
import app.serial.SerialBuffer;
import app.util2.KeyValueStore;

import java.io.IOException;

public final class CommSharedDeviceNotifyMsg extends CommMsg {
    private static final int TYPE_VALUE = 2;

    public static final CommSharedDeviceNotifyCompanion COMPANION = new CommSharedDeviceNotifyCompanion(null);

    private NotifyType notifyType;
    private String deviceId;
    private final KeyValueStore payload;

    public final KeyValueStore getDestination() {
        return payload;
    }

    @Override
    protected boolean readBody(SerialBuffer buffer) throws IOException {
        // The count read from the wire becomes a NotifyType through fromInt; writeBody turns it
        // back with toInt.
        NotifyType type = NotifyType.fromInt(buffer.readCount());
        this.notifyType = type;
        this.deviceId = buffer.readString();
        payload.parse(buffer.readString());
        return true;
    }

    @Override
    protected boolean writeBody(SerialBuffer buffer) throws IOException {
        buffer.writeCount(this.notifyType.toInt());
        buffer.writeString(this.deviceId);
        String serialized = this.payload.serialize();
        buffer.writeString(serialized);
        return true;
    }

    @Override
    public String toString() {
        return "CommSharedDeviceNotifyMsg";
    }

    public CommSharedDeviceNotifyMsg(String key, String value, String deviceId, LogEventType messageType, NotifyType notifyType) {
        super(32);
        this.deviceId = deviceId;
        this.notifyType = notifyType;
        this.payload = new KeyValueStore();
        this.payload.putString(key, value);
        // These two entries are added after the caller's pair, so a caller key of "type" or
        // "event" is overwritten by them.
        this.payload.putInteger("type", 2);
        this.payload.putInteger("event", messageType.toInt());
    }

    public static final class CommSharedDeviceNotifyCompanion {
        private CommSharedDeviceNotifyCompanion() {
        }

        public CommSharedDeviceNotifyCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
