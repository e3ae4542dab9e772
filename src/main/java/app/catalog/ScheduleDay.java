/*
 * Maps numeric schedule day codes 0 to 10 to named days and day groups, in both directions.
 * fromNativeCode turns a code back into a constant by a linear scan of the entries.
 */
package app.catalog;

import java.util.Iterator;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum ScheduleDay {
    NONE(0),
    SUNDAY(1),
    MONDAY(2),
    TUESDAY(3),
    WEDNESDAY(4),
    THURSDAY(5),
    FRIDAY(6),
    SATURDAY(7),
    DAILY(8),
    WEEKDAY(9),
    WEEKEND(10);

    private final int code;
    private static final EnumEntries $ENTRIES;
    public static final Companion Companion = new Companion(null);

    private ScheduleDay(final int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    public static final ScheduleDay fromNativeCode(final int code) {
        return Companion.findByCode(code);
    }

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        // Unknown codes fall back to NONE.
        public final ScheduleDay findByCode(int code) {
            // Codes are unique, so the first match is the only one: 9 gives WEEKDAY, and 42 gives
            // NONE.
            final Iterator<ScheduleDay> iterator = ScheduleDay.getEntries().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    return NONE;
                }
                ScheduleDay day = iterator.next();
                if (day.getCode() == code) {
                    return day;
                }
            }
        }
    }

    public static EnumEntries<ScheduleDay> getEntries() {
        return $ENTRIES;
    }

    static {
        // Built from values() after the constants above exist, so getEntries lists them in
        // declaration order.
        $ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}
