/*
 * Pulls security events from DevicePolicyManager and writes them as formatted lines to files in
 * the logs directory. collectSecurityLog appends each new batch to Security.log, first trimming
 * the file if it exceeds the configured size. resetSecurityLog rewrites that file from an empty
 * list. collectPreRebootLog replaces PreRebootSecurity.log with either the events or a message
 * explaining why there are none. SecurityLogReceiver decides when each method runs. File work is
 * serialized through synchronized methods.
 */
package app.logging;

import android.app.admin.DevicePolicyManager;
import android.app.admin.SecurityLog;
import android.content.ComponentName;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.storage2.PathProvider;
import app.util2.FileUtils2;
import app.util2.LineReader;
import app.util2.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityLogCollector {

    private static final String LOG_MAX_SIZE_KEY = "LogMaxsize";
    /**
     * A byte limit, compared against File.length, used when settings hold no "LogMaxsize" value.
     */
    private static final int DEFAULT_MAX_SIZE = 800000;
    private static final String TMP_SUFFIX = ".tmp";
    private static final String UNSUPPORTED_LOG_MESSAGE = "This device does not support pre-reboot security log.";
    private static final String NO_LOG_MESSAGE = "There's no available pre-reboot security log.";
    private static final Logger LOG = LoggerFactory.getLogger(SecurityLogCollector.class);

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    protected final String logDirectory;
    private final SettingsStorage storage;

    @Inject
    public SecurityLogCollector(@Admin ComponentName adminComponent,
                                DevicePolicyManager devicePolicyManager,
                                PathProvider paths,
                                SettingsStorage storage) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.storage = storage;
        this.logDirectory = paths.getLogsDirectory();
    }

    private String resolvePath(String path) {
        // For example, a logs directory "/d/logs" and path "Security.log" give
        // "/d/logs/Security.log".
        return String.format("%s/%s", logDirectory, path);
    }

    private long getMaxSize() {

        return storage.getValue(SettingsKey.of("Logging", LOG_MAX_SIZE_KEY))
                .getInteger()
                .or(DEFAULT_MAX_SIZE);
    }

    /**
     * Returns every line after the first fromLine lines. It locks on the class, not the instance.
     * If a read fails, it returns whatever lines were collected so far, which may be none.
     */
    private synchronized static List<String> readLines(File logFile, int fromLine) {
        List<String> remainingLines = new ArrayList<>();
        try (LineNumberReader reader = new LineNumberReader(new FileReader(logFile))) {
            while (reader.getLineNumber() < fromLine && reader.readLine() != null) {
                // skips the lines before fromLine (the reader counts from 0)
            }
            LineReader lineReader = LineReader.wrap(reader);
            while (lineReader.hasNext()) {
                remainingLines.add(lineReader.readLine());
            }
        } catch (FileNotFoundException e) {
            LOG.error("Failed to read lines", e);
        } catch (IOException e) {
            LOG.error("Failed to read lines", e);
        }
        return remainingLines;
    }

    /**
     * When the file is over the limit, it is copied to a ".tmp" file and then rewritten without
     * its first numberOfLinesLog + 1 lines. For example, a batch of 10 events drops the oldest 11
     * lines. This happens in a single pass, so the file can still be over the limit afterwards.
     */
    private synchronized void truncateIfNeeded(String path, int numberOfLinesLog) {
        File logFile = new File(resolvePath(path));
        if (logFile.length() > getMaxSize()) {
            LOG.info("{} is exceeding its max limit, truncate it", path);
            try {
                // If the copy throws, the catch below skips the rewrite and the file stays as it
                // was.
                StreamUtils.copyFile(resolvePath(path), resolvePath(path + TMP_SUFFIX));
                // The remaining lines are read fully into memory before the file is overwritten
                // with append set to false.
                writeLines(readLines(logFile, numberOfLinesLog + 1), path, false);
            } catch (IOException e) {
                LOG.error("Failed to truncate {}", path, e);
            }
        }
    }

    /**
     * Write failures are logged and not thrown, so callers carry on.
     */
    private void writeLines(List<String> lines, String path, boolean shouldAppend) {
        try {
            FileUtils2.writeLines(resolvePath(path), lines, shouldAppend);
        } catch (IOException e) {
            LOG.error("Failed to write log file {}", path, e);
        }
    }

    /**
     * Formats every event and writes them in one call. resetSecurityLog calls this with an empty
     * list and append false.
     */
    private synchronized void writeEvents(List<SecurityLog.SecurityEvent> events, String logFileName, boolean shouldAppend) {
        List<String> lines = new ArrayList<>();
        for (SecurityLog.SecurityEvent securityEvent : events) {
            lines.add(SecurityEventFormatter.format(securityEvent));
        }
        writeLines(lines, logFileName, shouldAppend);
    }

    public void enableSecurityLogging() {
        // Enables security logging only when it is off.
        if (!devicePolicyManager.isSecurityLoggingEnabled(adminComponent)) {
            devicePolicyManager.setSecurityLoggingEnabled(adminComponent, true);
        }
    }

    public void resetSecurityLog() {
        writeEvents(new ArrayList<SecurityLog.SecurityEvent>(), SecurityEventFormatter.SECURITY_LOG_FILE, false);
    }

    public void collectSecurityLog() {
        List<SecurityLog.SecurityEvent> logs = devicePolicyManager.retrieveSecurityLogs(adminComponent);
        // With no events, the file is left as it is.
        if (logs == null || logs.isEmpty()) {
            LOG.debug("There's no available security logs on device.");
            return;
        }
        int numberOfLinesLog = logs.size();
        // Trimming happens before the append and is sized by the batch about to be written.
        truncateIfNeeded(SecurityEventFormatter.SECURITY_LOG_FILE, numberOfLinesLog);
        writeEvents(logs, SecurityEventFormatter.SECURITY_LOG_FILE, true);
    }

    public void collectPreRebootLog() {
        List<SecurityLog.SecurityEvent> logs = devicePolicyManager.retrievePreRebootSecurityLogs(adminComponent);
        if (logs == null || logs.isEmpty()) {
            // Null means the device returned no pre-reboot log at all, and empty means there are
            // no entries. In both cases the message replaces the file's contents as its only line.
            String message = (logs == null) ? UNSUPPORTED_LOG_MESSAGE : NO_LOG_MESSAGE;
            LOG.debug("{}", message);
            List<String> lines = new ArrayList<>();
            lines.add(message);
            writeLines(lines, SecurityEventFormatter.PRE_REBOOT_LOG_FILE, false);
            return;
        }
        // Append is false, so the previous pre-reboot log is replaced.
        writeEvents(logs, SecurityEventFormatter.PRE_REBOOT_LOG_FILE, false);
    }
}
