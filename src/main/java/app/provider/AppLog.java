/*
 * Shares one SLF4J logger, named after FileProvider2, which FileProvider2 reaches through logger()
 * for all of its log output.
 */
package app.provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AppLog {
    private static final String MODE_READ = "r";
    private static final String MODE_WRITE = "w";
    private static final String MODE_READ_WRITE = "rw";
    private static final Logger LOGGER = LoggerFactory.getLogger(FileProvider2.class);

    public static final Logger logger() {
        return LOGGER;
    }
}
