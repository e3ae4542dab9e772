// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.datetime;

import java.util.TimeZone;

/** Date and time changes start allowed; the time zone starts as the platform's. Setting the clock needs the vendor's service and is refused. */
public class DateTimePolicy {

    private volatile boolean dateTimeChangeEnabled = true;
    private volatile boolean automaticTime = true;
    private volatile String timeZone;

    public boolean setDateTimeChangeEnabled(boolean enable) {
        dateTimeChangeEnabled = enable;
        return true;
    }

    public boolean isDateTimeChangeEnabled() {
        return dateTimeChangeEnabled;
    }

    public boolean setAutomaticTime(boolean enable) {
        automaticTime = enable;
        return true;
    }

    public boolean setTimeZone(String timeZoneId) {
        timeZone = timeZoneId;
        return true;
    }

    public String getTimeZone() {
        String id = timeZone;
        return id != null ? id : TimeZone.getDefault().getID();
    }

    public boolean setDateTime(int day, int month, int year, int hour, int minute, int second) {
        return false;
    }
}
