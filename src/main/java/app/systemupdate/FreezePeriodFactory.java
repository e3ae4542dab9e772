/*
 * Thin static wrapper that builds a platform FreezePeriod from a start and an end MonthDay.
 */
package app.systemupdate;

import android.app.admin.FreezePeriod;

import java.time.MonthDay;

public final class FreezePeriodFactory {

    public static FreezePeriod createFreezePeriod(MonthDay start, MonthDay end) {
        return new FreezePeriod(start, end);
    }
}
