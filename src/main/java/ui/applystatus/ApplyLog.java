/*
 * Holds one shared SLF4J logger, named after KickoffPresenter, exposed both as a field and through
 * getLogger.
 */
package ui.applystatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ApplyLog {
    public static final Logger logger;

    static {
        logger = LoggerFactory.getLogger(KickoffPresenter.class);
    }

    public static final Logger getLogger() {
        return logger;
    }
}
