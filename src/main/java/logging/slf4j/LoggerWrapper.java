package logging.slf4j;

import app.logging.LogDispatcher;
import app.logging.LogMarker;
import app.logging.LogMarkerRegistry;
import app.logging.LogLevel;

import javax.inject.Provider;

import org.slf4j.Marker;

/**
 * Routes log messages to the current {@link LogDispatcher} according to
 * their {@link LogLevel}.
 */
public class LoggerWrapper {
	
	/**
	 * The {@link LogMarker} registry.
	 */
	private final LogMarkerRegistry markers;
	
	/**
	 * The {@link LogDispatcher} provider for the logger that will receive the
	 * log messages.
	 */
	private final Provider<LogDispatcher> loggerProvider;
	
	/**
	 * Instantiates a new wrapper.
	 * 
	 * @param loggerProvider provider for the {@link LogDispatcher} that
	 *                       receives the log messages
	 */
	LoggerWrapper(Provider<LogDispatcher> loggerProvider) {
		// Each wrapper, and so each EnhancedLogger, keeps its own marker registry.
		this.markers = new LogMarkerRegistry();
		this.loggerProvider = loggerProvider;
	}
	
	/**
	 * Dispatches a message to {@link #loggerProvider} with the given {@link LogLevel}.
	 * 
	 * @param level the log level
	 * @param msg the message
	 * @param t the throwable
	 */
	public void dispatch(LogLevel level, String msg, Throwable t) {
		// The dispatcher is fetched per message, so replacing it takes effect at once.
		final LogDispatcher logger = loggerProvider.get();
		
		switch (level) {
			case VERBOSE:
				logger.verbose(msg, t);
				break;
			case DEBUG:
				logger.debug(msg, t);
				break;
			case INFO:
				logger.info(msg, t);
				break;
			case WARNING:
				logger.warning(msg, t);
				break;
			case ERROR:
				logger.error(msg, t);
				break;
			// This is only reached for a LogLevel other than the five handled above. The level is
			// reported first, and the message still goes out at error so it is not dropped.
			default:
				logger.error("unexpected log level '%s'", level);
				logger.error(msg, t);
				break;
		}
	}
	
	/**
	 * Dispatches a message to {@link #loggerProvider} with the given {@link Marker}
	 * and {@link LogLevel}.
	 * 
	 * @param marker the {@link Marker} instance
	 * @param level the log level
	 * @param msg the message
	 * @param t the throwable
	 */
	public void dispatch(Marker marker, LogLevel level, String msg, Throwable t) {
		final LogDispatcher logger = loggerProvider.get();
		// SLF4J markers are translated by name. A null marker is not accepted here because its
		// name is read.
		final LogMarker logMarker = markers.getOrCreateMarker(marker.getName());
		
		switch (level) {
			case VERBOSE:
				logger.verbose(logMarker, msg, t);
				break;
			case DEBUG:
				logger.debug(logMarker, msg, t);
				break;
			case INFO:
				logger.info(logMarker, msg, t);
				break;
			case WARNING:
				logger.warning(logMarker, msg, t);
				break;
			case ERROR:
				logger.error(logMarker, msg, t);
				break;
			default:
				logger.error("unexpected log level '%s'", level);
				logger.error(logMarker, msg, t);
				break;
		}
	}
}
