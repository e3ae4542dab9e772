/*
 * DeviceShutdown implementation that powers the device off through CSDKManager. It reads the
 * license state only after the shutdown call has returned false, and uses it to choose which error
 * to log.
 */
package device.control;

import android.app.csdk.CSDKManager;

import javax.inject.Inject;

import net.quaritor.mobicontrol.license.MdmLicenseState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for shutting down (powering off) the device via Lenovo CSDK.
 *
 *  @see DeviceShutdown
 */
public class LenovoShutdownHandler implements DeviceShutdown {
    private static final Logger LOG = LoggerFactory.getLogger(LenovoShutdownHandler.class);

    private final MdmLicenseState licenseState;
    private final CSDKManager csdkManager;

    @Inject
    public LenovoShutdownHandler(final MdmLicenseState mdmLicenseState, final CSDKManager csdkManager) {
            this.licenseState = mdmLicenseState;
            this.csdkManager = csdkManager;
     }

    @Override
    public void shutdown() {
        // shutdownDevice's boolean result decides the outcome. No exception is thrown on failure;
        // the failure is only logged.
        if (csdkManager.shutdownDevice()) {
            LOG.info("Device is shutting down.");
        } else if (!licenseState.isLicenseActivated()) {
            LOG.error("Failed to shutdown device. Lenovo CSDK license has not been activated.");
        } else {
            LOG.error("Device failed to shutdown for an unknown reason.");
        }
    }

    public static final Companion COMPANION = new Companion();

    public static final class Companion {
        private Companion() {}
    }
}
