package app.schedule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The days an install window repeats on, by the name the server writes before the window's
 * times ("Weekdays,09:00-17:00").
 */
public enum SchedulePeriod {
    DAILY("Daily", WeekDay.values()),
    WEEKDAYS("Weekdays", WeekDay.MONDAY, WeekDay.TUESDAY, WeekDay.WEDNESDAY, WeekDay.THURSDAY, WeekDay.FRIDAY),
    WEEKENDS("Weekends", WeekDay.SATURDAY, WeekDay.SUNDAY),
    SUNDAY("Sunday", WeekDay.SUNDAY),
    MONDAY("Monday", WeekDay.MONDAY),
    TUESDAY("Tuesday", WeekDay.TUESDAY),
    WEDNESDAY("Wednesday", WeekDay.WEDNESDAY),
    THURSDAY("Thursday", WeekDay.THURSDAY),
    FRIDAY("Friday", WeekDay.FRIDAY),
    SATURDAY("Saturday", WeekDay.SATURDAY);

    private final String serverName;
    private final List<WeekDay> days;

    SchedulePeriod(final String serverName, final WeekDay... days) {
        this.serverName = serverName;
        this.days = Collections.unmodifiableList(Arrays.asList(days));
    }

    public String getServerName() {
        return serverName;
    }

    public List<WeekDay> getDays() {
        return days;
    }
}
