/*
 * Holds one log entry: its type, timestamp, time zone and text. formatTime renders the time as
 * HH:mm:ss in the entry's own zone. equals and hashCode use all four fields, and toString leaves
 * out the zone.
 */
package eventlog;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EventLogEntry {
    private final EventLogType type;
    private final Date timestamp;
    private final TimeZone timeZone;
    private final String text;

    public EventLogEntry(EventLogType type, Date timestamp, TimeZone timeZone, String text) {
        this.type = type;
        this.timestamp = timestamp;
        this.timeZone = timeZone;
        this.text = text;
    }

    /**
     * The calendar uses the stored zone, so times come out in the entry's zone rather than the
     * device default.
     */
    private Calendar createCalendar() {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(timestamp);
        return calendar;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getText() {
        return text;
    }

    public String formatTime() {
        Calendar c = createCalendar();
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        int s = c.get(Calendar.SECOND);
        // For example, 9:05:03 in the entry's zone becomes "09:05:03".
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    @Override
    public boolean equals(Object o) {
        // Because the classes must match exactly, a subclass instance is never equal to a base
        // instance.
        if ((o == null) || (o.getClass() != getClass()))
            return false;
        EventLogEntry entry = (EventLogEntry) o;
        return (type == entry.type) && timestamp.equals(entry.timestamp) && timeZone.equals(entry.timeZone) &&
                text.equals(entry.text);
    }

    public EventLogType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + type.hashCode();
        hash = 31 * hash + timestamp.hashCode();
        hash = 31 * hash + timeZone.hashCode();
        hash = 31 * hash + text.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return type + "|" + timestamp + "|" + text;
    }

}
