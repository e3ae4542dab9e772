package net.quaritor.mobicontrol.phone;

/**
 * The most that may be counted in a day, a week and a month; 0 sets no limit for that period, so
 * a value with all three at 0 is empty (no limit at all).
 */
public final class LimitValues<T extends Number> {
    private final T limitByDay;
    private final T limitByWeek;
    private final T limitByMonth;

    public LimitValues(final T limitByDay, final T limitByWeek, final T limitByMonth) {
        this.limitByDay = limitByDay;
        this.limitByWeek = limitByWeek;
        this.limitByMonth = limitByMonth;
    }

    public T getLimitByDay() {
        return limitByDay;
    }

    public T getLimitByWeek() {
        return limitByWeek;
    }

    public T getLimitByMonth() {
        return limitByMonth;
    }

    public boolean empty() {
        return limitByDay.longValue() == 0 && limitByWeek.longValue() == 0 && limitByMonth.longValue() == 0;
    }

    @Override
    public String toString() {
        return "LimitValues{day=" + limitByDay + ", week=" + limitByWeek + ", month=" + limitByMonth + '}';
    }
}
