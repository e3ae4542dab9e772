/*
 * Holds one schedule window as a start time string, an end time string and a ScheduleDay, with
 * value equality over all three fields. Instances never change; copy and copyWithDefaults build
 * new ones. getStart, getEnd and getWeekday return the same fields as getStartTime, getEndTime and
 * getDayOfWeek.
 */
package app.catalog;

import java.util.Objects;

/**
 * Schedule information
 * */
public final class AppSchedule {
    private final String startTime;

    private final String endTime;

    private final ScheduleDay dayOfWeek;

    public AppSchedule(String startTime, String endTime, ScheduleDay scheduleDay) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.dayOfWeek = scheduleDay;
    }

    /**
     * Each mask bit keeps the current value: 1 keeps startTime, 2 keeps endTime and 4 keeps
     * dayOfWeek. For example, mask 5 keeps the start time and day and takes endTime as the new end
     * time.
     */
    public static /* synthetic */ AppSchedule copyWithDefaults(AppSchedule appSchedule, String startTime, String endTime, ScheduleDay scheduleDay, int mask, Object obj) {
        if ((mask & 1) != 0) {
            startTime = appSchedule.startTime;
        }
        if ((mask & 2) != 0) {
            endTime = appSchedule.endTime;
        }
        if ((mask & 4) != 0) {
            scheduleDay = appSchedule.dayOfWeek;
        }
        // The trailing Object argument is never read.
        return appSchedule.copy(startTime, endTime, scheduleDay);
    }

    public final String getStartTime() {
        return this.startTime;
    }

    public final String getEndTime() {
        return this.endTime;
    }

    public final ScheduleDay getDayOfWeek() {
        return this.dayOfWeek;
    }

    public final AppSchedule copy(String startTime, String endTime, ScheduleDay scheduleDay) {
        return new AppSchedule(startTime, endTime, scheduleDay);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppSchedule)) {
            return false;
        }
        AppSchedule appSchedule = (AppSchedule) obj;
        if (Objects.equals(this.startTime, appSchedule.startTime) && Objects.equals(this.endTime, appSchedule.endTime)) {
            // dayOfWeek is compared by reference, while both times go through Objects.equals,
            // which also treats two nulls as equal.
            return this.dayOfWeek == appSchedule.dayOfWeek;
        }
        return false;
    }

    public final ScheduleDay getWeekday() {
        return this.dayOfWeek;
    }

    public final String getEnd() {
        return this.endTime;
    }

    public final String getStart() {
        return this.startTime;
    }

    @Override
    public int hashCode() {
        // Combines the three field hashes with multiplier 31; every field must be non-null here,
        // because a null one throws NullPointerException.
        return (((this.startTime.hashCode() * 31) + this.endTime.hashCode()) * 31) + this.dayOfWeek.hashCode();
    }

    @Override
    public String toString() {
        return "AppSchedule(startTime=" + this.startTime + ", endTime=" + this.endTime + ", dayOfWeek=" + this.dayOfWeek + ')';
    }
}
