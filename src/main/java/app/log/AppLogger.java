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
     * @return a logger named after {@code Object}.
     */
    public static <T> Logger createLogger(){
        // The logger is always named after Object, whatever T the caller infers.
        return LoggerFactory.getLogger(Object.class);
    }
}
