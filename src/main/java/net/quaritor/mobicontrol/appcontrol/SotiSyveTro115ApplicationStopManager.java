package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.control2.AppControlClient;
import app.exceptions2.ChainedException;

/**
 * Force-stops packages through the AppControlClient.
 */
public class SotiSyveTro115ApplicationStopManager implements ApplicationStopManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SotiSyveTro115ApplicationStopManager.class);
    private final AppControlClient applicationManager;

    @Inject
    public SotiSyveTro115ApplicationStopManager(AppControlClient applicationManager) {
        this.applicationManager = applicationManager;
    }

    /**
     * kill an application
     *
     * @param packageName package name of the application
     * @return {@code true} in case of success, {@code false} in case of any error
     */
    @Override
    public boolean stopApplication(String packageName) {
        // A ChainedException is logged and reported as false instead of thrown, so callers only
        // ever see the boolean.
        try {
            applicationManager.forceStopPackage2(packageName);
            return true;
        } catch (ChainedException e) {
            LOGGER.warn("kill application failed for {}", packageName, e);
        }
        return false;
    }
}
