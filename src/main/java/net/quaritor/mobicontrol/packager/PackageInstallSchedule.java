/*
 * Decides when a package may be installed from a base time and optional recurring windows. The
 * constructor converts the base time once and parses the '|'-separated window specs into a
 * ScheduleCalculator. getNextTime and hasNextTime pick the earliest allowed time at or after both
 * the current time and the base time, while shouldInstallAt checks the same two conditions for a
 * single instant. Window specs that fail to parse are dropped, and a parse failure during
 * calculation makes the schedule report no next time or a closed window.
 */
package net.quaritor.mobicontrol.packager;

import app.schedule.Schedule;
import app.schedule.ScheduleCalculator;
import app.schedule.ScheduleItemParser;
import app.schedule.ScheduleParseException;
import app.schedule.ScheduledWindow;
import app.schedule.WindowedScheduleItem;

import app.util2.DateUtils2;
import app.util2.TimeZoneProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs once the base time has passed and an installation window is open.
 * If there are no installation windows, it will install immediately.
 */
public class PackageInstallSchedule implements Schedule {
    private static final Logger LOGGER = LoggerFactory.getLogger(PackageInstallSchedule.class);
    private static final long MIN_TIME = Long.MIN_VALUE;
    private static final String SCHEDULE_ID_PREFIX = "PACKAGE_INSTALL_SCHEDULE_";

    private final TimeZoneProvider settings;
    private final String windows;
    /**
     * True when the raw base time is 0; then isPastBaseTime passes regardless of baseTriggerTime,
     * though getNextTime still compares against it.
     */
    private final boolean hasNoBaseTime;
    private final long baseTriggerTime;
    private final ScheduleCalculator intervals;
    private final String packageId;

    PackageInstallSchedule(final String packageId, final long baseTime, final int useUtc, final String windows, final boolean wasUtc, final TimeZoneProvider settings) {
        this.packageId = packageId;
        this.windows = windows;
        this.settings = settings;
        hasNoBaseTime = baseTime == 0L;
        baseTriggerTime = computeBaseTrigger(baseTime, useUtc, settings);
        intervals = new ScheduleCalculator(parseWindows(windows), wasUtc, settings);
    }

    /**
     * Converts the file-time value to epoch millis and, when useUTC is 0, treats it as local time
     * by subtracting the zone offset taken from settings.
     */
    private static long computeBaseTrigger(final long installTime, final int useUTC, final TimeZoneProvider settings) {
        final long baseWindowTriggerTime = DateUtils2.fromFileTime(installTime);

        return (useUTC == 0) ?
                DateUtils2.subtractTimeZoneOffset(baseWindowTriggerTime, settings) :
                baseWindowTriggerTime;
    }

    /**
     * Returns the base time if a window contains it, otherwise the start of the first window after
     * it. If neither holds or parsing fails, it returns MIN_TIME, which hasNextTime treats as no
     * next time.
     */
    private long findInstallTime(final long baseWindowTriggerTime) {
        try {
            // Windows are computed around the given instant in the system zone and checked in the
            // order calculate returns them, so the first window that contains or follows the time
            // wins.
            for (final ScheduledWindow schedule : intervals.calculate(DateUtils2.toZonedDateTime(baseWindowTriggerTime, settings.getSystemZone()))) {
                if (schedule.contains(baseWindowTriggerTime)) {
                    return baseWindowTriggerTime;
                } else if (schedule.startsAfter(baseWindowTriggerTime)) {
                    return schedule.getStart();
                }
            }
        } catch (final ScheduleParseException ex) {
            LOGGER.error("Error making intervals", ex);
        }
        LOGGER.error("Could not determine scheduled package install time for baseWindowTriggerTime {} and windows {}.", baseWindowTriggerTime, windows);
        return MIN_TIME;
    }

    private boolean isInstallWindowOpen(final long currentTime) {
        if (intervals.hasNoItems()) {
            return true;
        }
        try {
            for (final ScheduledWindow schedule : intervals.calculate(DateUtils2.toZonedDateTime(currentTime, settings.getSystemZone()))) {
                // Windows are half-open: a time equal to the end is outside.
                if (currentTime >= schedule.getStart() && currentTime < schedule.getEnd()) {
                    return true;
                }
            }
        } catch (final ScheduleParseException ex) {
            LOGGER.error("Error making intervals for currentTime {} and windows {}. Will not install package immediately.", currentTime, windows, ex);
        }

        return false;
    }

    private boolean isPastBaseTime(final long now) {
        // Example: baseTriggerTime 1000 and now 999 give false unless the raw base time was 0.
        return hasNoBaseTime || now >= baseTriggerTime;
    }

    @Override
    public String getId() {
        return SCHEDULE_ID_PREFIX + packageId;
    }

    /**
     * Splits on '|', drops duplicates and empty parts, then parses each spec; "A|B|A" yields two
     * items, and the HashSet means their order is not kept.
     */
    private static List<WindowedScheduleItem> parseWindows(final String windows) {
        final List<WindowedScheduleItem> result = new ArrayList<>();

        final Set<String> windowA = new HashSet<>(Arrays.asList(windows.split("\\|")));
        windowA.remove("");
        for (final String spec : windowA) {
            try {
                result.add(ScheduleItemParser.parse(spec));
            } catch (final ScheduleParseException ex) {
                LOGGER.error("Could not parse {} to interval.", spec, ex);
            }
        }
        return result;
    }

    @Override
    public boolean hasNextTime(final long currentTimeMillis) {
        // getNextTime returns less than the current time only when it falls back to MIN_TIME, so
        // this is true only for a future base time or a window starting later; a past base time
        // with no windows gives false.
        final long nextTime = this.getNextTime(currentTimeMillis);

        return nextTime > currentTimeMillis;
    }

    @Override
    public long getNextTime(final long currentTimeMillis) {
        // Example: baseTriggerTime 5000 and currentTimeMillis 3000 give now = 5000, so no time
        // before the base is returned.
        final long now = baseTriggerTime > currentTimeMillis ? baseTriggerTime : currentTimeMillis;

        if (intervals.hasNoItems()){
            // no installation windows: install as soon as the base time allows
            return now;
        }

        return findInstallTime(now);
    }

    @Override
    public boolean shouldWakeUp() {
        return false;
    }

    /**
     * Both checks use the same instant; the base-time check runs first and short-circuits the
     * window calculation.
     */
    public boolean shouldInstallAt(long now){
        return isPastBaseTime(now) && isInstallWindowOpen(now);
    }

}
