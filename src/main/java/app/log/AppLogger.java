package app.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages loggers.
 */
public final class AppLogger {

    /**
     * Convenience method for logger creation.
     * @param <T> type parameter of the call site
     * @return a logger named after the calling class.
     */
    public static <T> Logger createLogger(){
        return LoggerFactory.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
    }
}
