/*
 * Holds one shared SLF4J logger, named after ZebraMxFrameworkStatusHelper rather than this class.
 */
package app.zebra;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ZebraLogs {

    private static final Logger LOGGER;

    static {
        Logger logger = LoggerFactory.getLogger(ZebraMxFrameworkStatusHelper.class);
        LOGGER = logger;
    }

    public static final Logger getLogger() {
        return LOGGER;
    }
}
