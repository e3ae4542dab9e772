package app.schedule;

import java.time.DayOfWeek;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

/**
 * The days of the week, each with its bit in a days-of-week mask (Sunday 1 up to Saturday 64,
 * the server's order, which starts at Sunday).
 */
public enum WeekDay {
    SUNDAY(DayOfWeek.SUNDAY, 1),
    MONDAY(DayOfWeek.MONDAY, 2),
    TUESDAY(DayOfWeek.TUESDAY, 4),
    WEDNESDAY(DayOfWeek.WEDNESDAY, 8),
    THURSDAY(DayOfWeek.THURSDAY, 16),
    FRIDAY(DayOfWeek.FRIDAY, 32),
    SATURDAY(DayOfWeek.SATURDAY, 64);

    private final DayOfWeek dayOfWeek;
    private final int value;

    WeekDay(final DayOfWeek dayOfWeek, final int value) {
        this.dayOfWeek = dayOfWeek;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The start of this day in the week (Monday to Sunday) that holds the given time, in its zone.
     */
    public ZonedDateTime getDayStart(final ZonedDateTime time) {
        final ZonedDateTime monday = time.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        return monday.plusDays(dayOfWeek.getValue() - DayOfWeek.MONDAY.getValue()).truncatedTo(ChronoUnit.DAYS);
    }
}
