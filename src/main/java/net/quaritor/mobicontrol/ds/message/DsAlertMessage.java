/*
 * Packs a DS alert (request id, sequence, type and a list of key/value fields) into one serialized
 * string and carries it over the message bus and through parcels. The factory builds the alert and
 * wraps it in a bus message on the alert topic, with the alert itself in the bundle. Later,
 * toNotifyMessage rebuilds a key-value store from the string and tags it as an alert. The string
 * is the only state, so parceling writes and reads just that string.
 */
package net.quaritor.mobicontrol.ds.message;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.KeyValueStore;

import ds.message.DsNotificationMessage;
import ds.message.MessageField;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;

import comm.messages.LogEventType;
import comm.messages.NotifyType;
import comm.messages.NotifyMessage;

/**
 * Message to wrap a DS alert into NotifyMessage.
 */
public final class DsAlertMessage implements DsNotificationMessage, Parcelable {
    public static final Creator<DsAlertMessage> CREATOR = new Creator<DsAlertMessage>() {
        public  DsAlertMessage createFromParcel(Parcel parcel) {
            return new DsAlertMessage(parcel);
        }

        public  DsAlertMessage[] newArray(int size) {
            return new DsAlertMessage[size];
        }
    };

    private final String payload;

    public static Message2 createBusMessage(final String rid, final String seq, final String type, final Iterable<MessageField> fields) {
        return new DsAlertMessage(rid, seq, type, fields).toBusMessage();
    }

    @Override
    public LogEventType getMcEventType() {
        // Alerts carry no log event type; callers get null here.
        return null;
    }

    @Override
    public Message2 toBusMessage() {
        MessageBundle bundle = new MessageBundle();
        bundle.put("message", this);
        return new Message2("net.quaritor.mobicontrol.dsNotification.alert", "", bundle);
    }

    @Override
    public NotifyMessage toNotifyMessage(final String overrideRid) {
        // overrideRid goes into the NotifyMessage itself; the payload still holds the RID stored
        // at construction.
        return new NotifyMessage(overrideRid, new KeyValueStore(payload), NotifyType.ALERT);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the payload string is written, and the parcel constructor reads exactly that one
        // string back.
        dest.writeString(payload);
    }

    private DsAlertMessage(Parcel source) {
        this.payload = source.readString();
    }

    private DsAlertMessage(final String rid, final String seq, final String type, final Iterable<MessageField> fields) {
        KeyValueStore store = new KeyValueStore();
        store.putString("RID", rid);
        store.putString("SEQ", seq);
        store.putString("T", type);

        // Fields are numbered from zero in iteration order. For example, fields (a=1, b=2) become
        // I0=a, V0=1, I1=b, V1=2 next to RID, SEQ and T. An empty iterable leaves only those three
        // keys.
        int i = 0;
        for (MessageField f : fields) {
            store.putString("I" + i, f.getKey());
            store.putString("V" + i, f.getValue());
            ++i;
        }

        payload = store.toString();
    }
}
