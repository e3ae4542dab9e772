/*
 * Event log message that can travel through a parcel. The static factories build one and turn it
 * straight into a bus message, and the two-argument form defaults the log level to INFO.
 */
package net.quaritor.mobicontrol.ds.message;

import android.os.Parcel;
import android.os.Parcelable;

import ds.message.EventLogMessage;
import ds.message.LogLevel;

import app.messagebus.Message2;

import comm.messages.LogEventType;

public class DsMessage extends EventLogMessage implements Parcelable {
    public static final Creator<DsMessage> CREATOR = new Creator<DsMessage>() {
        @Override
        public DsMessage createFromParcel(Parcel source) {
            return new DsMessage(source);
        }

        @Override
        public DsMessage[] newArray(int size) {
            return new DsMessage[size];
        }
    };

    public static Message2 create(final String text, final LogEventType eventType) {
        return create(text, eventType, LogLevel.INFO);
    }

    public static Message2 create(final String text, final LogEventType eventType, final LogLevel logLevel) {
        return new DsMessage(text, eventType, logLevel).toBusMessage();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getText());
        // Event type and log level are written as ints via toInt and rebuilt via fromInt. A null
        // event type or level throws NullPointerException here.
        dest.writeInt(getMcEventType().toInt());
        dest.writeInt(getLogLevel().toInt());
    }

    public DsMessage(Parcel source) {
        // Java evaluates arguments left to right, so the reads happen in the order writeToParcel
        // wrote them: text, event type, level. Changing either side's order breaks the round trip.
        super(source.readString(), LogEventType.fromInt(source.readInt()), LogLevel.fromInt(source.readInt()));
    }

    public DsMessage(final String text, final LogEventType eventType, final LogLevel logLevel) {
        super(text, eventType, logLevel);
    }
}
