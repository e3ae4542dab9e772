/*
 * Parcelable form of an event log entry in which every field is a plain int, long or string. The
 * type is kept as its enum ordinal, the timestamp as epoch milliseconds and the time zone as its
 * ID. toEventMessage rebuilds an EventLogEntry from these values on the receiving side.
 */
package net.quaritor.mobicontrol.afw.cope;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.TimeZone;

import eventlog.EventLogEntry;
import eventlog.EventLogType;

public class CopeEventMessageParcelable implements Parcelable {

    /**
     * Ordinal of the EventLogType, turned back into a type by EventLogType.getTypeByOrdinal; both
     * sides therefore need the same enum order.
     */
    private final int type;

    private final String message;

    private final long time;
    private final String timezoneId;


    public static final Parcelable.Creator<CopeEventMessageParcelable> CREATOR =
            new Parcelable.Creator<CopeEventMessageParcelable>(){
                public CopeEventMessageParcelable createFromParcel(Parcel in){
                    return new CopeEventMessageParcelable(in);
                }
                public CopeEventMessageParcelable[] newArray(int size){
                    return new CopeEventMessageParcelable[size];
                }

            };

    /**
     * The entry must have a non-null type, timestamp and time zone, since each one is
     * dereferenced.
     */
    public CopeEventMessageParcelable(EventLogEntry eventLogMessage) {
        this(eventLogMessage.getType().ordinal(),
                eventLogMessage.getTimestamp().getTime(),
                eventLogMessage.getTimeZone().getID(),
                eventLogMessage.getText());
    }



    public EventLogEntry toEventMessage () {
        // Reverses the conversion; e.g. time 0 with zone ID "UTC" becomes a Date at the epoch with
        // the UTC zone.
        return new EventLogEntry(EventLogType.getTypeByOrdinal(type), new Date (time), TimeZone.getTimeZone (timezoneId), message);
    }

    public String toString() {
        return "{ type: "+ type +
                "; time: " + time +
                "; timezoneId: " + timezoneId +
                "; message: " + message +
                " }";
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override

    public void writeToParcel(Parcel dest, int flags) {
        // Written as int, long, string, string; the Parcel constructor reads them in this same
        // order.
        dest.writeInt(type);
        dest.writeLong(time);
        dest.writeString(timezoneId);
        dest.writeString(message);
    }

    public CopeEventMessageParcelable(Parcel in){
        // Java evaluates arguments left to right, so the reads run in written order and map onto
        // the private constructor's (type, time, timezoneId, message).
        this(in.readInt(), in.readLong(), in.readString(), in.readString());
    }

    private CopeEventMessageParcelable(final int type, final long time, final String timezoneId, final String message) {
        this.type = type;
        this.time = time;
        this.timezoneId = timezoneId;
        this.message = message;
    }
}
