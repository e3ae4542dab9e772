package logging.slf4j;

import org.slf4j.ILoggerFactory;
import org.slf4j.IMarkerFactory;
import org.slf4j.helpers.BasicMarkerFactory;
import org.slf4j.spi.MDCAdapter;
import org.slf4j.spi.SLF4JServiceProvider;

/**
 * An SLF4J service provider that creates {@link EnhancedLogger} instances
 * which in turn log to a log dispatcher.
 * <p>
 * The dispatcher can be replaced at any time in order to change
 * at runtime to where the log messages are written.
 * </p>
 * <p>
 * Each SLF4J logger adds the calling class and method to the beginning of the
 * debug message for easier logging without needing to declare the caller
 * explicitly.
 * </p>
 */
public class Slf4jServiceProvider implements SLF4JServiceProvider {
	
	/**
	 * The requested SLF4J API version.
	 */
	private static final String REQUESTED_API_VERSION = "2.0.17";
	
	/**
	 * The MDC context.
	 */
	private final ThreadLocalMdcAdapter mdcAdapter;
	
	/**
	 * The {@link EnhancedLogger} factory.
	 */
	private final ILoggerFactory loggerFactory;
	
	/**
	 * The SLF4J marker factory.
	 */
	private final IMarkerFactory markerFactory;
	
	/**
	 * Instantiates a new service provider that initially logs info, warn and
	 * error messages to Logcat.
	 */
	public Slf4jServiceProvider() {
		// There is one adapter for the whole provider.
		this.mdcAdapter = new ThreadLocalMdcAdapter();
		// The same adapter is handed to the factory and returned by getMDCAdapter. Values put
		// through MDC are therefore the ones the dispatchers resolve.
		this.loggerFactory = new EnhancedLoggerFactory(mdcAdapter);
		this.markerFactory = new BasicMarkerFactory();
	}
	
	@Override
	public ILoggerFactory getLoggerFactory() {
		return loggerFactory;
	}
	
	@Override
	public MDCAdapter getMDCAdapter() {
		return mdcAdapter;
	}
	
	@Override
	public IMarkerFactory getMarkerFactory() {
		return markerFactory;
	}
	
	@Override
	public String getRequestedApiVersion() {
		// SLF4J compares this string with its own API version when it binds the provider.
		return REQUESTED_API_VERSION;
	}
	
	@Override
	public void initialize() {}
}
