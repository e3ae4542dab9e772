package com.bd.android.shared.extensions;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date/Calendar Extensions
 *
 * Handles: Calendar.twoDigitsDay, twoDigitsMonth, dayOfWeekLetter, fullDayName, month
 */
public final class DateExtensionsKt {
    /**
     * First letter of the localized day-of-week name.
     */
    public static final String getDayOfWeekLetter(Calendar calendar) {
        Intrinsics.checkNotNullParameter(calendar, "<this>");
        // The "EEEEE" pattern asks for the narrow day name in the default locale at call time, and
        // take(1) keeps at most its first character.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEEE", Locale.getDefault());
        String formatted = sdf.format(calendar.getTime());
        Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
        return StringsKt.take(formatted, 1);
    }
    
    /**
     * Long English name of the day of week, or an empty string if unavailable.
     */
    public static final String getFullDayName(Calendar calendar) {
        Intrinsics.checkNotNullParameter(calendar, "<this>");
        // Thursday gives "Thursday" whatever the device locale is.
        String displayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
        return displayName == null ? "" : displayName;
    }
    
    public static final int getMonth(Calendar calendar) {
        Intrinsics.checkNotNullParameter(calendar, "<this>");
        // MONTH counts from zero, so January returns 1 and December returns 12.
        return calendar.get(Calendar.MONTH) + 1;
    }
    
    public static final String getTwoDigitsDay(Calendar calendar) {
        Intrinsics.checkNotNullParameter(calendar, "<this>");
        // Day 7 becomes "07" while day 17 stays "17".
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return day < 10 ? "0" + day : String.valueOf(day);
    }
    
    public static final String getTwoDigitsMonth(Calendar calendar) {
        Intrinsics.checkNotNullParameter(calendar, "<this>");
        int month = getMonth(calendar);
        return month < 10 ? "0" + month : String.valueOf(month);
    }
}
