/*
 * Appends formatted audit events to audit.log in the directory given by PathProvider and keeps the
 * file within a size limit read from AuditLoggerConfig. write reopens the file when it is missing,
 * appends one CRLF-terminated line and flushes. Once the running count passes maxSize, truncate
 * closes the writer, keeps only the newest truncatedSize bytes and reopens the file through
 * initialize. updateMaxSize runs at construction, on every initialize and on every config change,
 * and sets maxSize and truncatedSize together.
 */
package audit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.storage2.PathProvider;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FileAuditLogWriter implements AuditLogWriter {
    public static final String DEFAULT_FILE_NAME = "audit.log";
    /**
     * 2 MiB, used until the config supplies a size within the accepted range.
     */
    public static final int DEFAULT_LOG_SIZE = 2097152;
    public static final int MIN_ALLOWED_SIZE = 1048576;
    /**
     * Upper bound checked by updateMaxSize.
     */
    public static final int MAX_ALLOWED_SIZE = 209715200;
    /**
     * Lower bound checked by updateMaxSize, and also the starting truncatedSize.
     */
    private static final int MIN_LOG_SIZE = 1048576;
    public static final String TIME_ZONE_ID = "UTC";
    /**
     * Timestamps use this pattern in UTC, and formatEvent appends a literal Z.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private final AuditLoggerConfig config;
    private final PathProvider environment;
    private final Logger logger;
    /**
     * SimpleDateFormat is not thread-safe; in this class it is used only from write, which is
     * synchronized.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Number of bytes that truncate keeps; updateMaxSize sets it to half of maxSize.
     */
    private int truncatedSize;
    private int maxSize;
    private File logFile;
    private Writer writer;
    /**
     * Starts at the file length on initialize and grows as text is written; passing maxSize
     * triggers truncation.
     */
    private long bytesWritten;

    @Inject
    public FileAuditLogWriter(PathProvider environment, AuditLoggerConfig auditLoggerConfig) {
        Intrinsics.checkNotNullParameter(environment, "environment");
        Intrinsics.checkNotNullParameter(auditLoggerConfig, "auditLoggerConfig");
        this.environment = environment;
        this.config = auditLoggerConfig;
        this.logger = LoggerFactory.getLogger(FileAuditLogWriter.class);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        this.dateFormat = simpleDateFormat;
        this.truncatedSize = MIN_LOG_SIZE;
        this.maxSize = DEFAULT_LOG_SIZE;
        updateMaxSize();
        // Each config change re-reads the size limit, so a new limit applies from the next write.
        auditLoggerConfig.addListener(() -> applyConfigChange(this));
    }

    private static final void applyConfigChange(FileAuditLogWriter this$0) {
        this$0.updateMaxSize();
    }

    private final void updateMaxSize() {
        int newMaxSize = this.config.getMaxSize();
        // Example: 5,000,000 sets maxSize to 5,000,000 and truncatedSize to 2,500,000. 500,000 is
        // below 1,048,576, so it is only logged and both sizes stay as they were.
        if (MIN_LOG_SIZE <= newMaxSize && newMaxSize <= MAX_ALLOWED_SIZE) {
            this.maxSize = newMaxSize;
            this.truncatedSize = newMaxSize / 2;
        } else {
            this.logger.info("Tried to change audit log max size to " + newMaxSize + ", but ignoring since outside of allowable range");
        }
    }

    private final String formatEvent(AuditEvent auditEvent) {
        // A line reads "<yyyy-MM-dd HH:mm:ss>Z, SUCCESS, <type text>, <details>"; the last comma
        // and the details are dropped when details are empty.
        return this.dateFormat.format(auditEvent.getTimestamp()) + "Z, " + auditEvent.getOutcome().name() + ", " + auditEvent.getType().getTextValue() + (auditEvent.getDetails().length() > 0 ? ", " + auditEvent.getDetails() : "");
    }

    private final void writeText(String text) {
        try {
            Writer writer = this.writer;
            if (writer != null) {
                char[] charArray = text.toCharArray();
                Intrinsics.checkNotNullExpressionValue(charArray, "toCharArray(...)");
                writer.write(charArray, 0, text.length());
            }
            // The count adds characters, not encoded bytes, so multi-byte text makes it lag the
            // real file size until initialize reads the length again.
            this.bytesWritten += text.length();
            // The check comes after the write, so the line that crosses the limit is among the
            // newest bytes that truncation keeps.
            if (this.bytesWritten > this.maxSize) {
                truncate();
            }
        } catch (Exception e) {
            this.logger.error("Failed to write to audit log file", e);
        }
    }

    @Override
    public synchronized void write(AuditEvent auditEvent) {
        Intrinsics.checkNotNullParameter(auditEvent, "auditEvent");
        File file = this.logFile;
        // A file removed from disk is detected here and recreated by restart before writing.
        if (file == null || (file != null && !file.exists())) {
            this.logger.warn("Audit Log file is not available, restarting...");
            restart();
        }
        // If no writer was ever opened, the event goes to the error log instead.
        if (this.writer != null) {
            writeText(formatEvent(auditEvent) + "\r\n");
            // Flushed per event so each line reaches the file before write returns.
            flush();
        } else {
            this.logger.error("Cannot store this Audit Event: {}", auditEvent);
        }
    }

    @Override
    public void close() {
        try {
            Writer writer = this.writer;
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            this.logger.error("Failed to close audit log file", e);
        }
    }

    @Override
    public void flush() {
        try {
            Writer writer = this.writer;
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException e) {
            this.logger.error("Failed to flush audit log file", e);
        }
    }

    @Override
    public void initialize() throws IOException, SecurityException {
        File target = new File(this.environment.getAuditLogDirectory());
        // A failed mkdirs is only logged; the FileWriter below then fails and initialize throws an
        // IOException.
        if (!target.exists() && !target.mkdirs()) {
            this.logger.error("Failed to create directories for logger: {}", target);
        }
        File file = new File(target, "audit.log");
        this.logFile = file;
        // Starting from the existing length makes an appended file count toward maxSize at once.
        this.bytesWritten = file.length();
        // Opened in append mode, so restarts and truncation keep the earlier lines.
        this.writer = new BufferedWriter(new FileWriter(this.logFile, true));
        // Reading the limit again here picks up config changes made while the writer was closed.
        updateMaxSize();
    }

    @Override
    public void restart() {
        // The current writer is flushed and closed before reopening; an exception from initialize
        // is logged, not thrown.
        flush();
        close();
        try {
            initialize();
        } catch (Exception e) {
            this.logger.error("Restart failed to initialize", e);
        }
    }

    public final void truncate() {
        try {
            // Flushing before closing puts buffered lines into the file before it is copied.
            flush();
            close();
            File file = this.logFile;
            if (file != null) {
                String path = file.getPath();
                Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
                // Example: with maxSize 2,097,152 and truncatedSize 1,048,576, a file of 2,097,200
                // bytes is cut to its last 1,048,576 bytes. The cut is counted in bytes, so it can
                // fall inside a line.
                truncateFile(path, this.truncatedSize);
            }
        } catch (Exception ex) {
            Logger logger = this.logger;
            File file2 = this.logFile;
            logger.error("Audit Log file: {} truncation failed.", file2 != null ? file2.getAbsolutePath() : null, ex);
        } finally {
            try {
                // Reopening runs even when truncation fails, so logging continues. initialize
                // resets bytesWritten to the real file length, so a file that was not cut triggers
                // another attempt on the next write.
                initialize();
            } catch (Exception e) {
                this.logger.error("Failed to initialize", e);
            }
        }
    }

    /**
     * Keeps only the last {@code keepSize} bytes of the file by copying them to a temporary file
     * that then replaces the source.
     */
    public final boolean truncateFile(String sourceFilePath, int keepSize) throws IOException, SecurityException, NullPointerException {
        Intrinsics.checkNotNullParameter(sourceFilePath, "sourceFilePath");
        // A leftover .tmp file from an earlier attempt is removed first.
        File target = new File(sourceFilePath + ".tmp");
        if (target.exists()) {
            boolean isTargetDeleted = target.delete();
            this.logger.debug("Existing target file deleted: {}", Boolean.valueOf(isTargetDeleted));
        }
        File source = new File(sourceFilePath);
        if (!source.exists() || !source.isFile() || !source.canWrite()) {
            this.logger.error("Cannot truncate Audit Log file: '{}', it's not accessible", source.getAbsolutePath());
            return false;
        }
        FileInputStream sourceStream = new FileInputStream(source);
        int startPosition;
        try {
            // available() is taken as the file size, and startPosition is where the kept tail
            // begins.
            int availableBytes = sourceStream.available();
            startPosition = availableBytes - keepSize;
            // A file shorter than keepSize is left untouched and false is returned.
            if (startPosition < 0) {
                this.logger.error("Cannot truncate Audit Log file: '{}', start position is a negative number", source.getAbsolutePath());
            } else {
                FileOutputStream targetStream = new FileOutputStream(target);
                try {
                    // Copies at most keepSize bytes starting at startPosition, which are the
                    // file's last keepSize bytes.
                    sourceStream.getChannel().transferTo((long) startPosition, (long) keepSize, targetStream.getChannel());
                } catch (Throwable th) {
                    CloseableKt.closeFinally(targetStream, th);
                    throw th;
                }
                CloseableKt.closeFinally(targetStream, null);
            }
        } catch (Throwable th2) {
            CloseableKt.closeFinally(sourceStream, th2);
            throw th2;
        }
        CloseableKt.closeFinally(sourceStream, null);
        if (startPosition < 0) {
            return false;
        }
        // The source is deleted and then replaced by renaming; the result reports only whether the
        // rename succeeded.
        boolean isSourceDeleted = source.delete();
        this.logger.debug("Source file has been deleted: {}", Boolean.valueOf(isSourceDeleted));
        boolean isTargetRenamed = target.renameTo(source);
        this.logger.debug("Target file has been renamed: {}", Boolean.valueOf(isTargetRenamed));
        return isTargetRenamed;
    }

    public final int getMaxSize() {
        return this.maxSize;
    }

    public final void setMaxSize(int i) {
        this.maxSize = i;
    }

    public final int getTruncatedSize() {
        return this.truncatedSize;
    }

    public final void setTruncatedSize(int i) {
        this.truncatedSize = i;
    }

    public final Writer getWriter() {
        return this.writer;
    }

    public final void setWriter(Writer writer) {
        this.writer = writer;
    }

    public final long getBytesWritten() {
        return this.bytesWritten;
    }

    public final void setBytesWritten(long bytesWritten) {
        this.bytesWritten = bytesWritten;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public final static Companion Companion = new Companion(null);
}
