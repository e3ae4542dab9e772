/*
 * Holds the single logger used by DirectoryCollector and its cleaner, registered under
 * DirectoryCollector's class name.
 */
package app.catalog.detection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ReportLogger {
    private static final Logger logger;

    public static final Logger getLogger() {
        return logger;
    }

    static {
        logger = LoggerFactory.getLogger(DirectoryCollector.class);
    }
}
