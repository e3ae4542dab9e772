/*
 * ApplicationStopManager that force-stops a package through the troubleshooting service.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import remotedisplay.ZebraTroubleshootingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import mx.MxServiceException;

public class ZebraEmdk80ApplicationStopManager implements ApplicationStopManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ZebraEmdk80ApplicationStopManager.class);

    private final ZebraTroubleshootingService troubleshootingService;

    @Inject
    public ZebraEmdk80ApplicationStopManager(ZebraTroubleshootingService troubleshootingService) {
        this.troubleshootingService = troubleshootingService;
    }

    /**
     * Returns true whenever forceStop completes without throwing. An MxServiceException is logged
     * with the package and turned into false, not rethrown, so callers learn of failure only from
     * the return value.
     */
    @Override
    public boolean stopApplication(String pkgName) {
        try {
            troubleshootingService.forceStop(pkgName);
            return true;
        } catch (MxServiceException e) {
            LOGGER.error("Failed to stop application {}", pkgName, e);
            return false;
        }
    }

}
