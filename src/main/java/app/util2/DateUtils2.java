/*
 * Static date and time helpers: unit conversions, conversion between Unix milliseconds and Windows
 * FILETIME ticks, time zone shifts through a TimeZoneProvider, formatting and parsing, and a daily
 * time-window test with an optional weekday mask. The methods are independent; the only shared
 * state is the single DATE_TIME_FORMAT instance, which formatDate guards with the class lock. Some
 * helpers use the device's default zone (startOfDay, isWithinTimeWindow, toSystemZonedDateTime)
 * while others fix UTC, so results depend on which one a caller picks.
 */
package app.util2;

import app.schedule.WeekDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils2
{
	public static final long ZERO = 0L;
	public static final long SECONDS_PER_MINUTE = 60L;
	public static final long SECONDS_PER_HOUR = 3600L;
	public static final long MILLIS_PER_SECOND = 1000L;

	/**
	 * Evaluates to 24 * 60 * 60 * 1000 = 86,400,000; SECONDS_PER_MINUTE stands in for minutes per
	 * hour because both are 60.
	 */
	public static final long MILLIS_PER_DAY = 24L * 60L * SECONDS_PER_MINUTE * MILLIS_PER_SECOND;
	public static final long MAX_DATE_MILLIS = 32535215999000L;
	/**
	 * FILETIME counts 100-nanosecond ticks from its own epoch; this constant is the tick count at
	 * the Unix epoch, so toFileTime(0) returns exactly this value.
	 */
	static final long FILETIME_EPOCH_OFFSET = 116444736000000000L;
	public static final long TICKS_PER_MILLISECOND = 10000L;

	private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private DateUtils2()
	{
	}

	public static long toFileTime(long millis)
	{
		return FILETIME_EPOCH_OFFSET + millis * TICKS_PER_MILLISECOND;
	}

	/**
	 * The offset is looked up at the given instant, not at the shifted result, so
	 * subtractTimeZoneOffset undoes this exactly only when both instants have the same offset.
	 */
	public static long addTimeZoneOffset(long millis, TimeZoneProvider tzProvider)
	{
		return millis + tzProvider.getOffsetMillis(millis);
	}

	/**
	 * Integer division truncates toward zero: 1999 gives 1 and -1 gives 0.
	 */
	public static long millisToSeconds(long millis)
	{
		return millis / MILLIS_PER_SECOND;
	}

	public static long secondsToMillis(long seconds)
	{
		return seconds * MILLIS_PER_SECOND;
	}

	public static ZonedDateTime toSystemZonedDateTime(long millis)
	{
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault());
	}

	public static ZonedDateTime toZonedDateTime(long millis, ZoneId zoneId)
	{
		return Instant.ofEpochMilli(millis).atZone(zoneId);
	}

	public static ZonedDateTime dateToZonedDateTime(Date date)
	{
		return ZonedDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
	}

	/**
	 * Input is capped at MAX_DATE_MILLIS before the same conversion as toFileTime; smaller and
	 * negative values pass through unchanged.
	 */
	public static long toFileTimeClamped(long millis)
	{
		if (millis > MAX_DATE_MILLIS)
		{
			millis = MAX_DATE_MILLIS;
		}
		return FILETIME_EPOCH_OFFSET + millis * TICKS_PER_MILLISECOND;
	}

	public static long subtractTimeZoneOffset(long millis, TimeZoneProvider tzProvider)
	{
		return millis - tzProvider.getOffsetMillis(millis);
	}

	/**
	 * Inverse of toFileTime with truncating division: the offset plus 15,000 ticks gives 1 ms.
	 */
	public static long fromFileTime(long fileTime)
	{
		return (fileTime - FILETIME_EPOCH_OFFSET) / TICKS_PER_MILLISECOND;
	}

	public static String getCurrentTimestamp()
	{
		return formatDate(new Date());
	}

	/**
	 * SimpleDateFormat is not thread-safe, so the shared formatter is used only under the class
	 * lock; output uses the default zone.
	 */
	public static synchronized String formatDate(Date date)
	{
		return DATE_TIME_FORMAT.format(date);
	}

	public static String formatRfc1123(long millis)
	{
		return Instant.ofEpochMilli(millis)
				.atZone(ZoneOffset.UTC)
				.format(DateTimeFormatter.RFC_1123_DATE_TIME);
	}

	public static long getCurrentMillis()
	{
		return System.currentTimeMillis();
	}

	public static Calendar parseTimeOfDay(String timeString) throws ParseException
	{
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Calendar result = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// A new formatter per call means nothing is shared; only the hour, minute and second of
		// the parsed value are used, and malformed input throws ParseException.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		result.setTime(dateFormat.parse(timeString));
		// Keeps today's UTC date and swaps in the parsed time, so "08:30:00" gives 08:30:00.000 UTC
		// today.
		now.set(Calendar.HOUR_OF_DAY, result.get(Calendar.HOUR_OF_DAY));
		now.set(Calendar.MINUTE, result.get(Calendar.MINUTE));
		now.set(Calendar.SECOND, result.get(Calendar.SECOND));
		now.set(Calendar.MILLISECOND, 0);
		return now;
	}

	/**
	 * Calendar millis do not depend on the Calendar's zone, so this equals
	 * System.currentTimeMillis() at the moment of the call.
	 */
	public static long getUtcMillis()
	{
		return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
	}

	/**
	 * Midnight of the same day in the device's default zone.
	 */
	public static Date startOfDay(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	public static long toSecondsOfDay(int hours, int minutes, int seconds)
	{
		// Widens to long before multiplying; 8, 30, 0 gives 28,800 + 1,800 = 30,600.
		return ((long) hours) * SECONDS_PER_HOUR + ((long) minutes) * SECONDS_PER_MINUTE + ((long) seconds);
	}

	public static boolean isWithinTimeWindow(long epochMillis, long startTimeSeconds, long endTimeSeconds, int daysOfWeek)
	{
		// За едновременно зададени начален и краен час със стойности по 0 - това е изключение (важи за всички дни от седмицата)
		if (startTimeSeconds == 0 && endTimeSeconds == 0)
		{
			return true;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(epochMillis);
		// Both bounds are exclusive: with start 28,800 (08:00) and end 61,200 (17:00), exactly
		// 08:00:00 does not match. A start greater than the end matches no time of day.
		long currentSeconds = toSecondsOfDay(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		// A zero or negative mask ignores the weekday.
		if (daysOfWeek > 0)
		{
			return isDayOfWeekSelected(calendar.get(Calendar.DAY_OF_WEEK), daysOfWeek) && currentSeconds > startTimeSeconds && currentSeconds < endTimeSeconds;
		}

		return currentSeconds > startTimeSeconds && currentSeconds < endTimeSeconds;
	}

	/**
	 * Converts the Calendar weekday to its WeekDay value and ANDs it with the mask; any shared bit
	 * selects the day.
	 */
	private static boolean isDayOfWeekSelected(int dayOfWeek, int daysMask)
	{
		int maskFromCalendar;
		switch (dayOfWeek)
		{
			case Calendar.MONDAY :
				maskFromCalendar = WeekDay.MONDAY.getValue();
				break;
			case Calendar.TUESDAY :
				maskFromCalendar = WeekDay.TUESDAY.getValue();
				break;
			case Calendar.WEDNESDAY :
				maskFromCalendar = WeekDay.WEDNESDAY.getValue();
				break;
			case Calendar.THURSDAY :
				maskFromCalendar = WeekDay.THURSDAY.getValue();
				break;
			case Calendar.FRIDAY :
				maskFromCalendar = WeekDay.FRIDAY.getValue();
				break;
			case Calendar.SUNDAY :
				maskFromCalendar = WeekDay.SUNDAY.getValue();
				break;
			// Saturday is the only Calendar weekday without its own case, so it is handled by the
			// default branch.
			default :
				maskFromCalendar = WeekDay.SATURDAY.getValue();
				break;
		}
		return (maskFromCalendar & daysMask) != 0;
	}

	public static synchronized Date parseIsoDate(String dateString) throws ParseException
	{
		// The Z is a quoted literal, so the zone of the result comes from the UTC setting on the
		// next line.
		final SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
		output.setTimeZone(TimeZone.getTimeZone("UTC"));
		return output.parse(dateString);
	}
}
