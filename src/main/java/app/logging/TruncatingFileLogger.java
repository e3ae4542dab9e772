package app.logging;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * This class provides logging to a log-file on the device, truncating the file when it grows too large.
 *
 * This class is configured with three numeric parameters:
 * <ol>
 *   <li>Maximum Size - the size above which truncation will be initiated.</li>
 *   <li>Minimum Size - the size to which the file is truncated; the tail of the file is kept.</li>
 *   <li>and finally the Intervals To Check - the number of verbose/debug entries to pass between checks if the file needs
 *   truncation.</li>
 * </ol>
 */
public class TruncatingFileLogger extends FileLogger {
    public static final String TAG = "c10.u0";
    public static final int DEFAULT_MIN_SIZE = 200000;
    public static final int DEFAULT_MAX_SIZE = 800000;
    /**
     * VERBOSE and DEBUG entries check the size every 101st call, because the counter must exceed
     * 100. Other levels check on every entry.
     */
    public static final int CHECK_INTERVAL = 100;
    private int writeCount;
    private int minSize = DEFAULT_MIN_SIZE;
    private int maxSize = DEFAULT_MAX_SIZE;

    /**
     * Create Truncating File Logger instance.
     *
     * @param level the minimum logging level for messages to be accepted
     * @param filePath file for logging
     * @param tag - String used to identify this class while logging;
     */

    public TruncatingFileLogger(LogLevel level, String filePath, String tag) {
        super(filePath, level, tag);

    }

    /**
     * Flushing first makes the file hold everything counted before the size is compared. The count
     * includes the file length at open plus all characters written since.
     */
    private void truncateIfNeeded() {
        flush();
        if (((CountingWriter) getWriter()).getBytesWritten() > maxSize) {
            truncate();
        }
    }

    private void checkSizePeriodically() {
        writeCount++;
        if (writeCount > CHECK_INTERVAL) {
            writeCount = 0;
            truncateIfNeeded();
        }
    }

    private void truncate() {
        try {
            flush();
            closeWriter();
            // The order matters: the file is written out and closed before it is cut. open() then
            // goes through createWriter, which re-reads the file length, so the count restarts at
            // the kept size.
            keepTail(getFilePath(), minSize);
            open();
        } catch (final IOException e) {
            Log.e(getTag(), String.format("[%s][truncate] Log file %s truncation failed.", TAG, getFilePath()));
        }

    }

    private static void keepTail(String filePath, int tailSizeBytes) throws IOException {
        final File inputFile = new File(filePath);
        // available() may not give the exact size; an approximate size is enough here.
        try (FileInputStream fis = new FileInputStream(inputFile)) {
            // For example, with an 850000-byte file and a 200000 tail, 650000 bytes are skipped
            // and the last 200000 copied. A file already at or below the tail size is left
            // untouched.
            int skipOverBytes = fis.available() - tailSizeBytes;
            if (skipOverBytes < 0) {
                return;
            }

            // A stale temp file from an earlier run is removed before copying.
            final File tempFile = new File(filePath + ".tml");
            if (tempFile.exists()) {
                tempFile.delete();
            }

            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                fis.getChannel().transferTo(skipOverBytes, tailSizeBytes, fos.getChannel());
            }
            // The rename puts the tail in place of the original file.
            tempFile.renameTo(inputFile);
        }
    }

    /**
     *
     * @param settings
     *            The following settings are used with this class: <br>
     *            max-size - the size above which truncation will be initiated.<br>
     *            min-size - the size to which the file is truncated.<br>
     *            log-level - minimum severity for the messages to be recorded.<br>
     *
     */
    @Override
    void applyConfig(Map<String, Object> settings) {
        // Only Integer values are taken. Anything else keeps the current size. Sizes are applied
        // before super handles log-level.
        Object maxSizeValue = settings.get("max-size");
        if (maxSizeValue instanceof Integer) {
            maxSize = (Integer) maxSizeValue;
        }
        Object minSizeValue = settings.get("min-size");
        if (minSizeValue instanceof Integer) {
            minSize = (Integer) minSizeValue;
        }
        super.applyConfig(settings);
    }

    @Override
    protected void emit(LogLevel level, Date date, String line) {
        super.emit(level, date, line);
        switch (level) {
            case VERBOSE:
            case DEBUG:
                checkSizePeriodically();
                break;
            default:
                truncateIfNeeded();
                break;
        }
    }

    @Override
    protected SafeWriter createWriter(String filePath) throws IOException {
        // The length is read before opening, so the count starts from the existing file size
        // rather than zero.
        final long initialSize = new File(filePath).length();
        SafeWriter safeWriter = super.createWriter(filePath);
        return new CountingWriter(safeWriter, getTag(), initialSize);
    }


}
