/*
 * A WipeOperations implementation for devices with no wipe support: every query returns false and
 * applyWipeSettings only writes a debug log.
 */
package device.control;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnsupportedFactoryReset implements WipeOperations {
    private static final Logger logger = LoggerFactory.getLogger(UnsupportedFactoryReset.class);

    @Override
    public boolean setFactoryResetEnabled(boolean isAllowed) {
        logger.debug("Full factory reset is not supported");
        // Returns false whatever is requested, so callers see the change as not applied.
        return false;
    }

    @Override
    public boolean isWorkProfileWipeSupported() {
        return false;
    }

    @Override
    public void applyWipeSettings(boolean keepRetailDeviceSupport, boolean keepOnPremDeviceSupport) {
        logger.debug("Factory reset is not supported");
    }

    @Override
    public boolean isFactoryResetEnabled() {
        logger.debug("Wiping work profile is not supported");
        return false;
    }
}
