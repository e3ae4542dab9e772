package logging.slf4j;

import app.logging.LogDispatcher;
import app.logging.LogLevel;
import app.logging.StringResolver;
import app.logging.LogcatAppender;

import java.util.Collections;

import javax.inject.Provider;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

/**
 * A factory for producing {@link EnhancedLogger} instances.
 */
public class EnhancedLoggerFactory implements ILoggerFactory, Provider<LogDispatcher> {

	/**
	 * The MDC adapter instance to be shared with the dispatchers used by the
	 * loggers created from this factory.
	 */
	private final StringResolver mdcAdapter;
	
	/**
	 * The {@link LogDispatcher} that will be used for each {@link EnhancedLogger}
	 * instance created from this factory.
	 */
	private LogDispatcher logger;
	
	/**
	 * Instantiates a new factory using a given MDC adapter and initializes the 
	 * dispatcher to a default instance that logs at info level using
	 * {@link LogcatAppender}.
	 * 
	 * @param mdcAdapter the MDC adapter that will be used by loggers created from
	 *                   this factory
	 */
	public EnhancedLoggerFactory(StringResolver mdcAdapter) {
		this.mdcAdapter = mdcAdapter;
		// mdcAdapter must be assigned first because setLogger reads it. This call also gives the
		// default Logcat dispatcher the MDC context.
		setLogger(new LogDispatcher(Collections.singletonList(
				new LogcatAppender(LogLevel.INFO, "ExampleAndroidLogger"))));
	}
	
	@Override
	public LogDispatcher get() {
		return logger;
	}
	
	/**
	 * Assigns a new dispatcher instance for future loggers to delegate to.
	 * <p>
	 * To ensure that the newly set dispatcher instance has a reference to the
	 * factory's MDC adapter, the factory hands its {@link #mdcAdapter} to the
	 * dispatcher before storing it.
	 * </p>
	 * 
	 * @param logger the dispatcher instance
	 */
	public void setLogger(LogDispatcher logger) {
		// The context is attached before the dispatcher is stored, so every dispatcher returned by
		// get() already has it.
		logger.setContext(mdcAdapter);
		this.logger = logger;
	}
	
	@Override
	public Logger getLogger(final String name) {
		// A new logger is created on each call, with no caching. All of them use this factory as
		// provider, so setLogger redirects every logger already handed out.
		return new EnhancedLogger(this, name);
	}
}
