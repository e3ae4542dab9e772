package logging.slf4j;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Performs formatting of raw log messages, including the walking and formatting
 * around class/method names.
 */
class LogMessageEnhancer {
	/**
	 * The minimum simple class name length for the simple name to be used
	 * instead of the full class name.
	 */
	private static final int MIN_SIMPLE_NAME_LENGTH = 4;
	
	/**
	 * A reference of the logger instance name this enhancer is decorating.
	 */
	private final String loggerName;
	
	/**
	 * A pattern representing the logger class name and any derivatives (such as anonymous classes).
	 */
	private final Pattern namePattern;
	
	/**
	 * Instantiates a new log message enhancer.
	 * 
	 * @param loggerName a {@link Logger} instance name whose log messages will be enhanced
	 */
	LogMessageEnhancer(String loggerName) {
		this.loggerName = loggerName;
		// Matches the logger name exactly or followed by one or more '$' and anything, so nested
		// and anonymous classes count as the caller. Pattern.quote keeps the dots literal. For
		// "a.b.Foo", "a.b.Foo" and "a.b.Foo$1" match but "a.b.FooBar" does not.
		namePattern = Pattern.compile("^" + Pattern.quote(loggerName) + "(\\$+.*)?$");
	}
	
	/**
	 * Identifies the caller of the current {@link Logger} instance by walking
	 * the current {@link StackTraceElement}s and selecting the first one whose
	 * class name is {@code loggerName} or one of its nested classes.
	 * 
	 * @return the identified calling stack frame (if any)
	 */
	private StackTraceElement findCallerElement() {
		// The stack is captured here, so its first frames belong to this enhancer and the logger.
		// The loop skips them because their class names do not match.
		final StackTraceElement[] stack = new StackProbeException().getStackTrace();
		
		// The first matching frame wins, which is the innermost call made from the logger-named
		// class.
		for (final StackTraceElement element : stack) {
			if (namePattern.matcher(element.getClassName()).matches()) {
				return element;
			}
		}
		
		// This happens when the logger name is not a class on the current stack, for example an
		// arbitrary string name. enhance then falls back to the plain prefix.
		return null;
	}
	
	/**
	 * Formats a log message with relevant caller information.
	 *  
	 * @param message the log message
	 * @param element the {@link StackTraceElement} instance representing the
	 *                calling location performing some logging
	 * @return the log message prefixed with the caller's class, method and line
	 */
	private static String formatCaller(String message, StackTraceElement element) {
		// Locale.ENGLISH keeps the line number in ASCII digits whatever the default locale is. A
		// typical result is "[Main.run:42] message".
		return String.format(Locale.ENGLISH, "[%s.%s:%d] %s",
				abbreviateClassName(element.getClassName()), element.getMethodName(), element.getLineNumber(), message);
	}
	
	/**
	 * Utility that returns the simple class name of {@code className} if its length
	 * is at least {@code 4} or the full class name otherwise.
	 * 
	 * @param className a fully qualified class name
	 * @return the simple class name of {@code className} if its length
	 *         is at least {@code 4} or {@code className} otherwise
	 */
	private static String abbreviateClassName(final String className) {
		final String simpleName = simpleClassName(className);
		// "com.x.Main" gives "Main", but "com.x.Foo" gives the full name because "Foo" has only 3
		// characters. Only the last '.' is cut, so "a.b.Outer$1" gives "Outer$1".
		return simpleName.length() < MIN_SIMPLE_NAME_LENGTH ? className : simpleName;
	}
	
	/**
	 * Utility returning the simple class name of a given class name.
	 * 
	 * @param className a fully qualified class name
	 * @return the simple class name
	 */
	private static String simpleClassName(final String className) {
		final int packageEndPos = className.lastIndexOf('.');
		
		// A name with no '.' is returned unchanged.
		return packageEndPos == -1 ? className : className.substring(packageEndPos + 1);
	}
	
	/**
	 * Enhances the given log message with the relevant caller information.
	 * 
	 * @param message the log message
	 * @return the enhanced log message
	 */
	String enhance(String message) {
		final StackTraceElement callerElement = findCallerElement();
		// The stack walk runs on every call, so callers only reach this when caller detail is
		// wanted.
		return callerElement == null ? prefixed(message) : formatCaller(message, callerElement);
	}
	
	/**
	 * Produces a formatted, prefixed, log message without enhancing it with the
	 * caller information.
	 * 
	 * <p>
	 * The prefix is based on {@link #loggerName}.
	 * </p>
	 * 
	 * @param message the log message
	 * @return the prefixed log message
	 */
	String prefixed(String message) {
		return String.format(Locale.ENGLISH, "[%s] %s", abbreviateClassName(loggerName), message);
	}
}
