package app.util2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The agent's shared logger, for code that logs without a logger of its own.
 */
public final class LoggerProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger("MobiControl");

    private LoggerProvider() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
