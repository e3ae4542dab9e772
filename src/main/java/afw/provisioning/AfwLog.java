/*
 * Holds one logger shared by this package's classes, created once when the class loads and named
 * after AfwAccountCleanup.
 */
package afw.provisioning;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AfwLog {
    private static final Logger logger;

    static {
        Logger logger2 = LoggerFactory.getLogger(AfwAccountCleanup.class);
        logger = logger2;
    }

    public static final Logger getLogger() {
        return logger;
    }
}
