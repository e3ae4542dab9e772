/*
 * A scheduled callback. When triggered, it copies the device logs to the configured destination
 * file through LogSettingsApplier and logs the resulting status message. Removal does nothing.
 */
package app.logging;

import app.schedule.Installable;

import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogCopyCallback implements Installable {
    private static final Logger LOG = LoggerFactory.getLogger(LogCopyCallback.class);

    private final LogSettings config;
    private final LogSettingsApplier logger;

    public LogCopyCallback(LogSettings config, LogSettingsApplier logger) {
        this.config = config;
        this.logger = logger;
    }

    /**
     * Nothing needs cleaning up; the work happens in onTriggered.
     */
    @Override
    public void onRemoved() {
        // do nothing
    }

    @Override
    public void onTriggered() {
        try {
            // The status is a LogManager code. Codes with no known text are logged as "Unknown
            // failure".
            int status = logger.copyLogsToFile(config.getDestinationFile());
            LOG.debug("Log copy, {}", LogStatusMessages.messageFor(status));
        } catch (FileNotFoundException e) {
            LOG.error("Failed to copy log file to {}", config.getDestinationFile(), e);
        } catch (SecurityException e) {
            LOG.error("Save MDM log file in private file path ({}) is not allowed.", config.getDestinationFile(), e);
        }
    }


}
