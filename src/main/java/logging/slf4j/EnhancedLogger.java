/*
 * Adapts the SLF4J Logger interface onto a LogDispatcher obtained from a Provider, mapping trace
 * to VERBOSE and warn to WARNING. Every public logging overload goes through the same steps. First
 * a filter step asks the current dispatcher whether the level is loggable. Then MessageFormatter
 * may substitute placeholders, LogMessageEnhancer decorates the text, and LoggerWrapper dispatches
 * it. The dispatcher is fetched from the provider on each check rather than stored, so one swapped
 * in through the provider reaches loggers that already exist. Marker overloads follow the same
 * path but dispatch with the marker, and marker-based enabled checks ignore the marker.
 */
package logging.slf4j;

import app.logging.LogDispatcher;
import app.logging.LogLevel;

import javax.inject.Provider;

import org.slf4j.Marker;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * An SLF4j logger implementation that writes to a {@link LogDispatcher}
 * instance.
 * <p>
 * For each logging call it adds the calling class and method at the debug
 * level.
 * </p>
 */
class EnhancedLogger extends AbstractSerializableLogger {

	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Queried on every level check and again by loggerWrapper at dispatch, so no dispatcher is
	 * held by this class. It is transient like the two helpers below, and readResolve in the
	 * superclass replaces a deserialized instance with LoggerFactory.getLogger(name).
	 */
	private final transient Provider<LogDispatcher> loggerProvider;
	
	/**
	 * Built over the same provider, so the level check here and the later dispatch each resolve
	 * the provider's dispatcher at the time of their call.
	 */
	private final transient LoggerWrapper loggerWrapper;
	
	/**
	 * Built from the logger name. It finds the caller by matching stack frames whose class name
	 * equals that name or one of its $-nested classes, so caller lookup relies on the logger being
	 * named after the calling class.
	 */
	private final transient LogMessageEnhancer logMessageEnhancer;
	
	/**
	 * Instantiates a new logger instance.
	 * 
	 * @param loggerProvider a provider of a {@link LogDispatcher} instance to
	 *                       which messages will be written
	 * @param name the display name for this logger
	 */
	EnhancedLogger(Provider<LogDispatcher> loggerProvider, String name) {
		this.loggerProvider = loggerProvider;
		// Stored in the superclass field that getName and readResolve read.
		this.name = name;
		loggerWrapper = new LoggerWrapper(loggerProvider);
		logMessageEnhancer = new LogMessageEnhancer(name);
	}
	
	/**
	 * Formats a log message with parameters if and only if {@code level} is
	 * loggable.
	 * 
	 * @param level the target log level
	 * @param message the log message
	 * @param args the message parameters
	 */
	private void arrayFilterFormatEnhanceAndLog(LogLevel level, String message, Object... args) {
		// Checking first avoids placeholder formatting and the stack walk when the level is off,
		// because the callee does no check of its own.
		if (isLevelEnabled(level)) {
			arrayFormatEnhanceAndLog(level, message, args);
		}
	}
	
	/**
	 * Formats a log message with parameters and logs it without checking the
	 * log level.
	 * 
	 * @param level the target log level
	 * @param message the log message
	 * @param args the message parameters
	 */
	private void arrayFormatEnhanceAndLog(LogLevel level, String message, Object... args) {
		// MessageFormatter substitutes each {} in order and returns a trailing unused Throwable
		// argument separately. For example, "id {} failed" with args (42, ex) gives the message
		// "id 42 failed" and throwable ex, while (42) alone gives a null throwable.
		final FormattingTuple formattingTuple = MessageFormatter.arrayFormat(message, args);
		enhanceAndLog(level, formattingTuple.getMessage(), formattingTuple.getThrowable());
	}
	
	/**
	 * Enhances a log message and dispatches it without checking whether
	 * {@code level} is loggable.
	 * 
	 * @param level the target log level
	 * @param message the log message
	 * @param t the message's {@link Throwable throwable}
	 */
	private void enhanceAndLog(LogLevel level, String message, Throwable t) {
		final String formattedMessage = isLevelEnabled(LogLevel.DEBUG)
				? logMessageEnhancer.enhance(message)
				: logMessageEnhancer.prefixed(message);
		// The level, already checked by the caller, selects which dispatcher method the wrapper
		// calls; t may be null.
		loggerWrapper.dispatch(level, formattedMessage, t);
	}
	
	/**
	 * Enhances the supplied log message if and only if the supplied
	 * {@code level} is loggable.
	 * 
	 * @param level the target log level
	 * @param message the log message
	 * @param t the message's {@link Throwable throwable}
	 */
	private void filterEnhanceAndLog(LogLevel level, String message, Throwable t) {
		// Used by the overloads that take a finished message, so the text is passed on without
		// placeholder substitution.
		if (isLevelEnabled(level)) {
			enhanceAndLog(level, message, t);
		}
	}
	
	/**
	 * Formats, enhances and dispatches the supplied log message if and only
	 * if the supplied {@code level} is loggable.
	 * 
	 * @param level the target log level
	 * @param message the log message
	 * @param objectOrMessage the message parameter
	 */
	private void filterFormatEnhanceAndLog(LogLevel level, String message, Object objectOrMessage) {
		// The single argument becomes a one-element varargs array for the shared formatting path.
		if (isLevelEnabled(level)) {
			arrayFormatEnhanceAndLog(level, message, objectOrMessage);
		}
	}
	
	/**
	 * @param level the log level to check
	 * @return {@code true} if the dispatcher from {@link #loggerProvider} logs
	 * {@code level} or {@code false} otherwise
	 */
	private boolean isLevelEnabled(LogLevel level) {
		// Calls the provider each time. An enabled logging call therefore queries it three times
		// (this filter, the DEBUG test in enhanceAndLog and the dispatch in loggerWrapper), and a
		// disabled one queries it once.
		return loggerProvider.get().isLoggable(level);
	}
	
	/**
	 * Plain-message overloads pass a null throwable and never substitute placeholders, so a
	 * literal {} stays in the text.
	 */
	@Override
	public void debug(String message) {
		filterEnhanceAndLog(LogLevel.DEBUG, message, null);
	}
	
	@Override
	public void error(String message) {
		filterEnhanceAndLog(LogLevel.ERROR, message, null);
	}
	
	@Override
	public void info(String message) {
		filterEnhanceAndLog(LogLevel.INFO, message, null);
	}
	
	@Override
	public boolean isDebugEnabled() {
		return isLevelEnabled(LogLevel.DEBUG);
	}
	
	@Override
	public boolean isErrorEnabled() {
		return isLevelEnabled(LogLevel.ERROR);
	}
	
	@Override
	public boolean isInfoEnabled() {
		return isLevelEnabled(LogLevel.INFO);
	}
	
	/**
	 * SLF4J trace corresponds to the dispatcher's VERBOSE level, here and in every trace overload
	 * below.
	 */
	@Override
	public boolean isTraceEnabled() {
		return isLevelEnabled(LogLevel.VERBOSE);
	}
	
	@Override
	public boolean isWarnEnabled() {
		return isLevelEnabled(LogLevel.WARNING);
	}
	
	@Override
	public String toString() {
		// For example, a logger named a.b.Worker prints as
		// logging.slf4j.EnhancedLogger(a.b.Worker).
		return getClass().getName() + "(" + getName() + ")";
	}
	
	@Override
	public void trace(String message) {
		filterEnhanceAndLog(LogLevel.VERBOSE, message, null);
	}
	
	@Override
	public void warn(String message) {
		filterEnhanceAndLog(LogLevel.WARNING, message, null);
	}
	
	@Override
	public void debug(String format, Object objectOrMessage) {
		filterFormatEnhanceAndLog(LogLevel.DEBUG, format, objectOrMessage);
	}
	
	@Override
	public void error(String format, Object objectOrMessage) {
		filterFormatEnhanceAndLog(LogLevel.ERROR, format, objectOrMessage);
	}
	
	@Override
	public void info(String format, Object objectOrMessage) {
		filterFormatEnhanceAndLog(LogLevel.INFO, format, objectOrMessage);
	}
	
	/**
	 * Markers do not affect level checks; each marker variant gives the same answer as its
	 * unmarked form.
	 */
	@Override
	public boolean isDebugEnabled(Marker marker) {
		return isDebugEnabled();
	}
	
	@Override
	public boolean isErrorEnabled(Marker marker) {
		return isErrorEnabled();
	}
	
	@Override
	public boolean isInfoEnabled(Marker marker) {
		return isInfoEnabled();
	}
	
	@Override
	public boolean isTraceEnabled(Marker marker) {
		return isTraceEnabled();
	}
	
	@Override
	public boolean isWarnEnabled(Marker marker) {
		return isWarnEnabled();
	}
	
	@Override
	public void trace(String format, Object objectOrMessage) {
		filterFormatEnhanceAndLog(LogLevel.VERBOSE, format, objectOrMessage);
	}
	
	@Override
	public void warn(String format, Object objectOrMessage) {
		filterFormatEnhanceAndLog(LogLevel.WARNING, format, objectOrMessage);
	}
	
	/**
	 * These are marker-aware twins of the helpers above. They run the same filter and format steps
	 * and differ only in handing the marker to loggerWrapper at the end.
	 */
	private void arrayFilterFormatEnhanceAndLog(Marker marker, LogLevel level, String message, Object... args) {
		if (isLevelEnabled(level)) {
			arrayFormatEnhanceAndLog(marker, level, message, args);
		}
	}
	
	private void arrayFormatEnhanceAndLog(Marker marker, LogLevel level, String message, Object... args) {
		final FormattingTuple formattingTuple = MessageFormatter.arrayFormat(message, args);
		enhanceAndLog(marker, level, formattingTuple.getMessage(), formattingTuple.getThrowable());
	}
	
	private void filterEnhanceAndLog(Marker marker, LogLevel level, String message, Throwable t) {
		if (isLevelEnabled(level)) {
			enhanceAndLog(marker, level, message, t);
		}
	}
	
	private void filterFormatEnhanceAndLog(Marker marker, LogLevel level, String message, Object objectOrMessage) {
		if (isLevelEnabled(level)) {
			arrayFormatEnhanceAndLog(marker, level, message, objectOrMessage);
		}
	}
	
	/**
	 * Two-argument overloads resolve to the fixed-arity helper rather than the varargs one, so no
	 * argument array is built when the level is off. Both helpers end in arrayFormatEnhanceAndLog.
	 */
	@Override
	public void debug(String message, Object objectOrMessage, Object arg2) {
		filterFormatEnhanceAndLog(LogLevel.DEBUG, message, objectOrMessage, arg2);
	}
	
	@Override
	public void error(String message, Object objectOrMessage, Object arg2) {
		filterFormatEnhanceAndLog(LogLevel.ERROR, message, objectOrMessage, arg2);
	}
	
	@Override
	public void info(String message, Object objectOrMessage, Object arg2) {
		filterFormatEnhanceAndLog(LogLevel.INFO, message, objectOrMessage, arg2);
	}
	
	@Override
	public void trace(String message, Object objectOrMessage, Object arg2) {
		filterFormatEnhanceAndLog(LogLevel.VERBOSE, message, objectOrMessage, arg2);
	}
	
	@Override
	public void warn(String message, Object objectOrMessage, Object arg2) {
		filterFormatEnhanceAndLog(LogLevel.WARNING, message, objectOrMessage, arg2);
	}
	
	/**
	 * The caller's argument array is passed through as given, and the level check happens before
	 * any formatting.
	 */
	@Override
	public void debug(String message, Object... objectsOrMessage) {
		arrayFilterFormatEnhanceAndLog(LogLevel.DEBUG, message, objectsOrMessage);
	}
	
	@Override
	public void error(String message, Object... objectsOrMessage) {
		arrayFilterFormatEnhanceAndLog(LogLevel.ERROR, message, objectsOrMessage);
	}
	
	@Override
	public void info(String message, Object... objectsOrMessage) {
		arrayFilterFormatEnhanceAndLog(LogLevel.INFO, message, objectsOrMessage);
	}
	
	@Override
	public void trace(String message, Object... objectsOrMessage) {
		arrayFilterFormatEnhanceAndLog(LogLevel.VERBOSE, message, objectsOrMessage);
	}
	
	@Override
	public void warn(String message, Object... objectsOrMessage) {
		arrayFilterFormatEnhanceAndLog(LogLevel.WARNING, message, objectsOrMessage);
	}
	
	/**
	 * The marker must be non-null, because LoggerWrapper reads marker.getName() to look up its
	 * LogMarker. Otherwise the decoration matches the unmarked enhanceAndLog.
	 */
	private void enhanceAndLog(Marker marker, LogLevel level, String message, Throwable t) {
		final String formattedMessage = isLevelEnabled(LogLevel.DEBUG)
				? logMessageEnhancer.enhance(message)
				: logMessageEnhancer.prefixed(message);
		loggerWrapper.dispatch(marker, level, formattedMessage, t);
	}
	
	private void filterFormatEnhanceAndLog(LogLevel level, String message, Object arg1, Object arg2) {
		if (isLevelEnabled(level)) {
			arrayFormatEnhanceAndLog(level, message, arg1, arg2);
		}
	}
	
	/**
	 * The throwable goes straight to the dispatcher alongside the decorated message, with no
	 * placeholder parsing.
	 */
	@Override
	public void debug(String message, Throwable t) {
		filterEnhanceAndLog(LogLevel.DEBUG, message, t);
	}
	
	@Override
	public void error(String message, Throwable t) {
		filterEnhanceAndLog(LogLevel.ERROR, message, t);
	}
	
	@Override
	public void info(String message, Throwable t) {
		filterEnhanceAndLog(LogLevel.INFO, message, t);
	}
	
	@Override
	public void trace(String message, Throwable t) {
		filterEnhanceAndLog(LogLevel.VERBOSE, message, t);
	}
	
	@Override
	public void warn(String message, Throwable t) {
		filterEnhanceAndLog(LogLevel.WARNING, message, t);
	}
	
	/**
	 * Marked plain messages, like their unmarked counterparts, carry a null throwable and no
	 * placeholder substitution.
	 */
	@Override
	public void debug(Marker marker, String message) {
		filterEnhanceAndLog(marker, LogLevel.DEBUG, message, null);
	}
	
	@Override
	public void error(Marker marker, String message) {
		filterEnhanceAndLog(marker, LogLevel.ERROR, message, null);
	}
	
	@Override
	public void info(Marker marker, String message) {
		filterEnhanceAndLog(marker, LogLevel.INFO, message, null);
	}
	
	@Override
	public void trace(Marker marker, String message) {
		filterEnhanceAndLog(marker, LogLevel.VERBOSE, message, null);
	}
	
	@Override
	public void warn(Marker marker, String message) {
		filterEnhanceAndLog(marker, LogLevel.WARNING, message, null);
	}
	
	
	@Override
	public void debug(Marker marker, String format, Object objectOrMessage) {
		filterFormatEnhanceAndLog(marker, LogLevel.DEBUG, format, objectOrMessage);
	}
	
	@Override
	public void error(Marker marker, String format, Object objectOrMessage) {
		filterFormatEnhanceAndLog(marker, LogLevel.ERROR, format, objectOrMessage);
	}
	
	@Override
	public void info(Marker marker, String format, Object objectOrMessage) {
		filterFormatEnhanceAndLog(marker, LogLevel.INFO, format, objectOrMessage);
	}
	
	@Override
	public void trace(Marker marker, String format, Object objectOrMessage) {
		filterFormatEnhanceAndLog(marker, LogLevel.VERBOSE, format, objectOrMessage);
	}
	
	@Override
	public void warn(Marker marker, String format, Object objectOrMessage) {
		filterFormatEnhanceAndLog(marker, LogLevel.WARNING, format, objectOrMessage);
	}
	
	/**
	 * Marked counterpart of the two-argument helper, reached from the marker overloads that take
	 * two arguments.
	 */
	private void filterFormatEnhanceAndLog(Marker marker, LogLevel level, String message, Object arg1, Object arg2) {
		if (isLevelEnabled(level)) {
			arrayFormatEnhanceAndLog(marker, level, message, arg1, arg2);
		}
	}
	
	@Override
	public void debug(Marker marker, String message, Object objectOrMessage, Object arg2) {
		filterFormatEnhanceAndLog(marker, LogLevel.DEBUG, message, objectOrMessage, arg2);
	}
	
	@Override
	public void error(Marker marker, String message, Object objectOrMessage, Object arg2) {
		filterFormatEnhanceAndLog(marker, LogLevel.ERROR, message, objectOrMessage, arg2);
	}
	
	@Override
	public void info(Marker marker, String message, Object objectOrMessage, Object arg2) {
		filterFormatEnhanceAndLog(marker, LogLevel.INFO, message, objectOrMessage, arg2);
	}
	
	@Override
	public void trace(Marker marker, String message, Object objectOrMessage, Object arg2) {
		filterFormatEnhanceAndLog(marker, LogLevel.VERBOSE, message, objectOrMessage, arg2);
	}
	
	@Override
	public void warn(Marker marker, String message, Object objectOrMessage, Object arg2) {
		filterFormatEnhanceAndLog(marker, LogLevel.WARNING, message, objectOrMessage, arg2);
	}
	
	@Override
	public void debug(Marker marker, String message, Object... objectOrMessage) {
		arrayFilterFormatEnhanceAndLog(marker, LogLevel.DEBUG, message, objectOrMessage);
	}
	
	@Override
	public void error(Marker marker, String message, Object... objectOrMessage) {
		arrayFilterFormatEnhanceAndLog(marker, LogLevel.ERROR, message, objectOrMessage);
	}
	
	@Override
	public void info(Marker marker, String message, Object... objectOrMessage) {
		arrayFilterFormatEnhanceAndLog(marker, LogLevel.INFO, message, objectOrMessage);
	}
	
	@Override
	public void trace(Marker marker, String message, Object... objectOrMessage) {
		arrayFilterFormatEnhanceAndLog(marker, LogLevel.VERBOSE, message, objectOrMessage);
	}
	
	@Override
	public void warn(Marker marker, String message, Object... objectOrMessage) {
		arrayFilterFormatEnhanceAndLog(marker, LogLevel.WARNING, message, objectOrMessage);
	}
	
	/**
	 * Marked throwable overloads hand t through unchanged and end in the marker form of
	 * loggerWrapper.dispatch.
	 */
	@Override
	public void debug(Marker marker, String message, Throwable t) {
		filterEnhanceAndLog(marker, LogLevel.DEBUG, message, t);
	}
	
	@Override
	public void error(Marker marker, String message, Throwable t) {
		filterEnhanceAndLog(marker, LogLevel.ERROR, message, t);
	}
	
	@Override
	public void info(Marker marker, String message, Throwable t) {
		filterEnhanceAndLog(marker, LogLevel.INFO, message, t);
	}
	
	@Override
	public void trace(Marker marker, String message, Throwable t) {
		filterEnhanceAndLog(marker, LogLevel.VERBOSE, message, t);
	}
	
	@Override
	public void warn(Marker marker, String message, Throwable t) {
		filterEnhanceAndLog(marker, LogLevel.WARNING, message, t);
	}
}
