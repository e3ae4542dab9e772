/*
 * Holds one static SLF4J logger named after ManagerBluetoothAdapterController, which logs its
 * errors through getLogger.
 */
package bluetooth2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BluetoothLog {
    public static Logger getLogger() {
        return LOGGER;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ManagerBluetoothAdapterController.class);
}
