/*
 * Pairs a daily time interval with the schedule period whose days it repeats on, both held in
 * final fields; ScheduleItemParser creates these and ScheduleCalculator expands them into windows.
 */
package app.schedule;

public class WindowedScheduleItem {
    private final ScheduleInterval interval;
    private final SchedulePeriod period;

    public WindowedScheduleItem(ScheduleInterval interval, SchedulePeriod period) {
        this.interval = interval;
        this.period = period;
    }

    public ScheduleInterval getInterval() {
        return interval;
    }

    public SchedulePeriod getPeriod() {
        return period;
    }

    @Override
    public String toString() {
        return "WindowedScheduleItem{" +
                "interval=" + interval +
                ", period=" + period +
                '}';
    }
}
