/*
 * Wraps ZonedDateTime.now() so callers read the current time, in the system default zone, through
 * an instance.
 */
package app.util2;

import java.time.ZonedDateTime;

public final class CurrentTimeProvider
{
	public ZonedDateTime getCurrentTime()
	{
		return ZonedDateTime.now();
	}
}
