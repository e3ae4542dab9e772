/*
 * Provides one shared logger, named after CopeAccountSetup, to its callers.
 */
package afw.provisioning;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AgentLogger {
    private static final Logger logger =
            LoggerFactory.getLogger(CopeAccountSetup.class);

    public static Logger getLogger4() {
        return logger;
    }
}
