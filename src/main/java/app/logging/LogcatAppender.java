/*
 * Sends each message to Android logcat under the given tag, choosing the Log call that matches the
 * event's level.
 */
package app.logging;

import android.util.Log;

import java.util.Date;

public class LogcatAppender extends BaseLogger {

	private static final String CARRIAGE_RETURN = "\r";
	private final String tag;

	public LogcatAppender(LogLevel level, String tag) {
		super(level);
		this.tag = tag;
	}

	private static String stripCarriageReturns(String message) {
		return message.replace(CARRIAGE_RETURN, "");
	}

	@Override
	protected void emit(LogLevel logLevel, Date date, String message) {
		// Removing "\r" turns a "\r\n" line ending into "\n".
		message = stripCarriageReturns(message);
		switch (logLevel) {
			case VERBOSE:
				Log.v(tag, message);
				break;
			case DEBUG:
				Log.d(tag, message);
				break;
			case INFO:
				Log.i(tag, message);
				break;
			case WARNING:
				Log.w(tag, message);
				break;
			case ERROR:
				Log.e(tag, message);
				break;
			// Any level not listed above goes to Log.wtf.
			default:
				Log.wtf(tag, message);
				break;
		}
	}
}
