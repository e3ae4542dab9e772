/*
 * Hands out one shared logger, created once and named after the DeviceRenamer class.
 */
package device.control;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogHolder {

    private static final Logger logger = LoggerFactory.getLogger(DeviceRenamer.class);

    public static final Logger getLogger() {
        return logger;
    }
}
