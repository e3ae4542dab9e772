/*
 * Powers the device off through an injected Knox SystemManager. It logs at debug level first, then
 * turns any SecurityException from the call into the application's ShutdownException, with the
 * original exception as the cause.
 */
package net.quaritor.mobicontrol.knox.device;

import com.google.inject.Inject;
import com.samsung.android.knox.custom.SystemManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.control.DeviceShutdown;
import device.control.ShutdownException;

public class SamsungKnox33DeviceShutdownManager implements DeviceShutdown {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungKnox33DeviceShutdownManager.class);

    private final SystemManager systemManager;

    @Inject
    public SamsungKnox33DeviceShutdownManager(SystemManager systemManager) {
        this.systemManager = systemManager;
    }

    @Override
    public void shutdown() throws ShutdownException {
        LOGGER.debug("Shutdown device");
        try {
            systemManager.powerOff();
        } catch (SecurityException e) {
            throw new ShutdownException("Failed to shutdown device", e);
        }
    }
}
