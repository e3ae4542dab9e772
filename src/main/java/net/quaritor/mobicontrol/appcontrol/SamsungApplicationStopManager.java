package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stops applications through the Knox application policy.
 */
public class SamsungApplicationStopManager implements ApplicationStopManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungApplicationStopManager.class);

    private final ApplicationPolicy applicationPolicy;

    @Inject
    public SamsungApplicationStopManager(final ApplicationPolicy applicationPolicy) {
        this.applicationPolicy = applicationPolicy;
    }

    @Override
    public boolean stopApplication(final String packageName) {
        try {
            return applicationPolicy.stopApp(packageName);
        } catch (RuntimeException e) {
            LOGGER.error("Failed to stop {}", packageName, e);
            return false;
        }
    }
}
