/*
 * Expands windowed schedule items into concrete time windows for the current week and the
 * following one, then merges overlapping windows into one sorted list. calculate drives the work:
 * occurrencesForWeek anchors on the Monday start of the week holding the given time,
 * occurrencesForDays builds one window per weekday of an item's period, and mergeOverlaps folds
 * everything collected. The inclusive flag set at construction picks inclusiveWindow or
 * exclusiveWindow for every window, and dayStartProvider is passed through to those factories.
 */
package app.schedule;

import app.util2.TimeZoneProvider;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ScheduleCalculator {

    private static final int WEEK_SPAN = 2;
    
    private final List<WindowedScheduleItem> items;
    private final boolean inclusive;
    private final TimeZoneProvider dayStartProvider;

    public ScheduleCalculator(final List<WindowedScheduleItem> items, final boolean inclusive, final TimeZoneProvider dayStartProvider) {
        this.items = items;
        this.inclusive = inclusive;
        this.dayStartProvider = dayStartProvider;
    }

    private List<ScheduledWindow> occurrencesForWeek(final WindowedScheduleItem windowedScheduleItem, final ZonedDateTime today) throws
            ScheduleParseException {
        // Both weeks are built from this anchor, so each period day of the anchor week gets a
        // window whatever weekday now falls on.
        final ZonedDateTime currentWeek = WeekDay.MONDAY.getDayStart(today);
        final List<ScheduledWindow> result = new ArrayList<>();
        result.addAll(occurrencesForDays(windowedScheduleItem, currentWeek));

        //always calculate for WEEK_SPAN weeks ahead
        result.addAll(occurrencesForDays(windowedScheduleItem, currentWeek.plusWeeks(1)));
        return result;
    }

    private List<ScheduledWindow> occurrencesForDays(final WindowedScheduleItem windowedScheduleItem, final ZonedDateTime whichWeek) throws
            ScheduleParseException {
        final ScheduleInterval interval = windowedScheduleItem.getInterval();
        final SchedulePeriod period = windowedScheduleItem.getPeriod();
        final List<ScheduledWindow> result = new ArrayList<>();
        // One window per listed day: a three-day period gives three here, and six once
        // occurrencesForWeek adds the next week.
        for (final WeekDay weekDay : period.getDays()) {
            result.add(inclusive
                    ? ScheduledWindow.inclusiveWindow(interval, weekDay.getDayStart(whichWeek), dayStartProvider)
                    : ScheduledWindow.exclusiveWindow(interval, weekDay.getDayStart(whichWeek), dayStartProvider));
        }
        return result;
    }

    /**
     * Sorts the given list in place, then folds it keeping the last merged window at the tail:
     * each window's mergeWith receives that tail (null for the first) and the windows it returns
     * replace it. Lists of zero or one window come back as given.
     */
    private static List<ScheduledWindow> mergeOverlaps(final List<ScheduledWindow> scheduledWindows) throws ScheduleParseException {
        if (scheduledWindows.size() < 2) {
            return scheduledWindows;
        }
        Collections.sort(scheduledWindows);
        final LinkedList<ScheduledWindow> result = new LinkedList<>();
        for (final ScheduledWindow scheduledWindow : scheduledWindows) {
            if (result.isEmpty()) {
                result.addAll(scheduledWindow.mergeWith(null));
            } else {
                result.addAll(scheduledWindow.mergeWith(result.removeLast()));
            }
        }
        // Sorted again because the windows returned by each mergeWith are appended in the order
        // they are returned.
        Collections.sort(result);
        return result;
    }

    public List<ScheduledWindow> calculate(final ZonedDateTime now) throws ScheduleParseException {
        final ArrayList<ScheduledWindow> result = new ArrayList<>();
        for (final WindowedScheduleItem item : items) {
            result.addAll(occurrencesForWeek(item, now));
        }
        return mergeOverlaps(result);
    }

    public boolean hasNoItems() {
        return items.isEmpty();
    }
}
