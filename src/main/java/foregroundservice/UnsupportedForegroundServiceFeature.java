/*
 * Feature used where the foreground service toggle is not supported: apply only logs an error, and
 * rollback and wipe do nothing.
 */
package foregroundservice;

import app.feature.Feature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stub implementation to control the agent foreground service for unsupported configuration
 */
public class UnsupportedForegroundServiceFeature implements Feature {

    private static final Logger LOGGER = LoggerFactory.getLogger(UnsupportedForegroundServiceFeature.class);

    @Override
    public void apply() {
        // Logged at error level on every apply, so each apply message in an unsupported
        // configuration leaves a log entry.
        LOGGER.error("Foreground service toggle not supported for this config");
    }

    @Override
    public void rollback() {

    }

    @Override
    public void wipe() {

    }

}
