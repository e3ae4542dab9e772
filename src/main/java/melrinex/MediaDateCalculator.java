/*
 * Computes the set of days on which a PeriodicMedia item plays. getDatesForMedia parses the start
 * and end strings in the yyyy-MM-dd pattern. It maps the frequency unit to a Calendar field and
 * the frequency value to a step, and collectDates walks from start to end by that step. A parse
 * failure is logged and yields an empty set.
 */
package melrinex;

import app.inactivity.PeriodicMedia;

import kotlin.jvm.internal.Intrinsics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

public final class MediaDateCalculator {
    private static final Logger logger = LoggerFactory.getLogger(MediaDateCalculator.class);
    private static final String datePattern = "yyyy-MM-dd";
    private static final String unitDays = "Days";
    private static final String unitWeeks = "Weeks";
    private static final String unitMonths = "Months";
    private static final String unitYears = "Years";
    private static final int daysPerWeek = 7;

    public static final MediaDateCalculator INSTANCE = new MediaDateCalculator();

    private MediaDateCalculator() {
    }

    /**
     * Returns an empty set when either bound is null. Otherwise it steps from the start by
     * numberMeasuredInUnit of the given field while the date is on or before the stop. Start on
     * the 1st, stop on the 15th and 1 Weeks (field DATE, step 7) gives the 1st, 8th and 15th.
     */
    private HashSet<Date> collectDates(String startDate, String stopDate, int unit, Integer numberMeasuredInUnit, SimpleDateFormat formater) throws ParseException {
        final Date start;
        final Date stop;
        final HashSet<Date> collectedDates =  new HashSet<>();


        if (startDate != null) {
            start = formater.parse(startDate);
        } else {
            start = null;
        }

        if (stopDate != null) {
            stop =  formater.parse(stopDate);
        } else {
            stop = null;
        }

        if (start != null && stop != null) {
            Calendar currentCal = Calendar.getInstance();
            currentCal.setLenient(false);
            currentCal.setTime(start);

            Calendar stopCal = Calendar.getInstance();
            stopCal.setLenient(false);
            stopCal.setTime(stop);

            // Added before the loop so that a start after the stop still yields one date. The
            // first pass adds it again, and the set absorbs the duplicate.
            collectedDates.add(start);
            while(currentCal.getTime().compareTo(stopCal.getTime()) <= 0) {
                collectedDates.add(currentCal.getTime());
                // A null step gives only the start date. A zero or negative step, including one
                // wrapped by int overflow in getIntervalDays, stops after the current date instead
                // of looping forever.
                if (numberMeasuredInUnit != null) {
                    Date previous = currentCal.getTime();
                    currentCal.add(unit, numberMeasuredInUnit);
                    // stop when the interval does not move the date forward
                    if (!currentCal.getTime().after(previous)) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // The sorted copy is for the log only; the returned set stays unordered.
        logger.info("Dates for playing media  = {}", CollectionsKt.sortedWith(collectedDates, new DateComparator()));
        return collectedDates;
    }
    private int toCalendarField(PeriodicMedia media) {
        int diffValue;
        // Days and Weeks both step by Calendar.DATE because getIntervalDays already converts weeks
        // to days. The null check is needed because switching on a null String throws. Matching is
        // case-sensitive, and a null or unknown unit yields 0, which is passed to Calendar.add as
        // is.
        String unit = media.getFrequencyUnitName();

        if (unit != null) {
            switch(unit) {
                case unitDays:
                case unitWeeks:
                    diffValue = Calendar.DATE;
                    break;
                case unitMonths:
                    diffValue = Calendar.MONTH;
                    break;
                case unitYears:
                    diffValue = Calendar.YEAR;
                    break;
                default:
                    diffValue = 0;
                    break;
            }
        } else {
            diffValue = 0;
        }
        return diffValue;
    }

    private Integer getIntervalDays(PeriodicMedia media) {
        Integer numberOfintervalDays;

        // A weekly value is multiplied by 7, so 2 Weeks becomes a 14-day step. A value above
        // Integer.MAX_VALUE / 7 wraps around.
        if (Intrinsics.areEqual(media.getFrequencyUnitName(), unitWeeks)) {
            Integer frequencyInWeek = media.getFrequencyValue();
            if (frequencyInWeek != null) {
                numberOfintervalDays = daysPerWeek * frequencyInWeek;
            } else {
                numberOfintervalDays = null;
            }
        } else {
            numberOfintervalDays = media.getFrequencyValue();
        }
        return numberOfintervalDays;
    }

    public HashSet<Date> getDatesForMedia(PeriodicMedia media) {
        Intrinsics.checkNotNullParameter(media, "media");
        // A new formatter is built on each call. SimpleDateFormat is not thread-safe and is
        // lenient by default, so out-of-range fields roll over instead of failing.
        SimpleDateFormat formater = new SimpleDateFormat(datePattern, Locale.getDefault());

        try {
            return collectDates(media.getStartDateValue(), media.getEndDateString(), toCalendarField(media), getIntervalDays(media), formater);
        } catch (ParseException exception) {
            logger.error("Error encountered ", exception);
            return new HashSet<>();
        }
    }

    public static final class DateComparator<T> implements Comparator {
        @Override
        public final int compare(Object a, Object b) {
            return ComparisonsKt.compareValues(((Date)a).getTime(), ((Date)b).getTime());
        }
    }
}
