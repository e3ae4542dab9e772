/*
 * Logs an uncaught throwable and then passes it to a delegate. By default the delegate is the JVM
 * default handler that was in place when this object was created.
 */
package garvanix;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingExceptionHandler.class);

    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public void setDelegate(Thread.UncaughtExceptionHandler defaultHandler){
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable er) {
        // Unwraps only an exact RuntimeException that has a cause. For example,
        // RuntimeException(IOException) is logged as IOException, but the delegate still receives
        // the original wrapper.
        Throwable ex = (er.getClass() == RuntimeException.class && er.getCause() != null) ? er.getCause() : er;
        LOG.error("Uncaught {}: {}.", ex.getClass().getSimpleName(), ex.getMessage(), er);
        defaultHandler.uncaughtException(t, er);
    }
}
