/*
 * Holds one shared static SLF4J logger for shared-device code, created once when the class loads
 * and returned by getLogger.
 */
package app.shareddevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.quaritor.mobicontrol.shareddevice.SharedTordaRiaTimer;

public final class SharedDeviceLogger {
    private static final Logger LOGGER;

    public static final Logger getLogger() {
        return LOGGER;
    }

    static {
        // Entries appear under the SharedTordaRiaTimer logger name.
        LOGGER = LoggerFactory.getLogger(SharedTordaRiaTimer.class);
    }
}
