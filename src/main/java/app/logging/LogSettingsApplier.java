/*
 * Turns LogSettings into calls on the platform LogManager. applyConfig enables each selected
 * source and sets its level. For file logging, it can also register a LogCopyCallback on a parsed
 * interval schedule stored in InstallStorage. disableLogging turns both sources off and removes
 * that schedule. copyLogsToFile is the copy step that the callback and MdmLogManager call. Every
 * LogManager status is only logged through LogStatusMessages and never stops the later steps.
 * MdmLogManager calls disableLogging before applyConfig, so the old sources and schedule are gone
 * before new ones are set.
 */
package app.logging;

import android.app.enterprise.LogManager;
import android.os.ParcelFileDescriptor;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.schedule.IntervalSchedule;
import app.schedule.InstallStorage;
import app.schedule.Schedule;
import app.util2.StreamUtils;
import app.util2.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogSettingsApplier {
    /**
     * The same id is used to parse the schedule and to look it up in disableLogging. This lets
     * disableLogging find and remove the schedule that enableFileLogging registered.
     */
    private static final String SCHEDULE_ID = "j0";
    private static final Logger LOG = LoggerFactory.getLogger(LogSettingsApplier.class);
    private final InstallStorage installStorage;

    @Inject
    public LogSettingsApplier(InstallStorage installStorage) {
        this.installStorage = installStorage;
    }

    // Log source 1 is the console, 2 is the file
    private static void enableConsoleLogging(LogSettings config) {
        int status = LogManager.enableLogging(1);
        LOG.debug("Enabling console logging, {}", LogStatusMessages.messageFor(status));

        status = LogManager.setLogLevel(1, config.getConsoleLogLevel());
        LOG.debug("Setting console log level, {}", LogStatusMessages.messageFor(status));
    }

    private void enableFileLogging(LogSettings config) {
        int status = LogManager.enableLogging(2);
        LOG.debug("Enabling file logging, {}", LogStatusMessages.messageFor(status));
        status = LogManager.setLogLevel(2, config.getFileLogLevel());
        LOG.debug("Setting file log level, {}", LogStatusMessages.messageFor(status));

        // Both the schedule text and the destination are required. If either is missing, copying
        // is skipped, but file logging stays enabled at its level.
        if (StringUtils.isNullOrEmpty(config.getFileCopySchedule()) || StringUtils.isNullOrEmpty(config.getDestinationFile())) {
            LOG.debug("Log grabbing schedule or file path are not set");
            return;
        }

        // parse can return null for text it can't read. fromNullable turns that into an absent
        // Optional.
        Optional<Schedule> schedule = Optional.fromNullable(IntervalSchedule.parse(SCHEDULE_ID, config.getFileCopySchedule()));
        if (schedule.isPresent()) {
            // The callback holds this applier, so each trigger ends in copyLogsToFile.
            installStorage.onFailure(schedule.get(), new LogCopyCallback(config, this));
        } else {
            LOG.debug("Invalid schedule: {}", config.getFileCopySchedule());
        }

    }

    public void applyConfig(LogSettings config) {
        // Console and file sources are decided separately. Either, both or neither may be enabled.
        if (config.isConsoleLogEnabled()) {
            enableConsoleLogging(config);
        } else {
            LOG.debug("Console logging is not enabled");
        }

        if (config.isFileLogEnabled()) {
            enableFileLogging(config);
        } else {
            LOG.debug("File logging is not enabled");
        }
    }

    public void disableLogging() {
        LOG.debug("Disabling all logging");
        LogManager.disableLogging(1);
        LogManager.disableLogging(2);
        // The schedule is removed only if one was stored. Calling this with no schedule is
        // allowed.
        if (installStorage.exists(SCHEDULE_ID)) {
            LOG.debug("Disabling log file copy schedule");
            installStorage.remove(SCHEDULE_ID);
        }
    }

    /**
     * Any existing content at the destination is replaced, and the file is created private to this app.
     * The returned value is a LogManager status code.
     */
    public int copyLogsToFile(String destination) throws FileNotFoundException {
        ParcelFileDescriptor pfd = null;
        try {
            File file = new File(destination);
            // A FileNotFoundException from open goes to the caller, which catches it.
            pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
            return LogManager.copyLogs(pfd);
        } finally {
            // Runs after copyLogs returns or throws, so the descriptor is handed to close on both
            // paths.
            StreamUtils.close(pfd);
        }
    }
}
