/*
 * Holds one static SLF4J logger, named after ManagedPlayAccountProvisioner, which that class
 * fetches through getLogger3.
 */
package afw.provisioning;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoggerHolder {
    private static final Logger logger;

    static {
        Logger logger2 = LoggerFactory.getLogger(ManagedPlayAccountProvisioner.class);
        logger = logger2;
    }

    public static final Logger getLogger3() {
        return logger;
    }
}
