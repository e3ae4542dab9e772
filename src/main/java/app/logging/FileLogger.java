/*
 * Base for loggers that append formatted entries to a single file through a SafeWriter, putting a
 * millisecond timestamp and a pipe before each line. open must succeed before any entry is
 * emitted. restart flushes, closes and reopens the same path. Subclasses can replace the writer by
 * overriding createWriter.
 */
package app.logging;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

abstract class FileLogger extends BaseLogger {
    private static final String TAG = "c10.o";

    private static final String WRITER_NULL_MESSAGE = "writer instance can't be null";
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * SimpleDateFormat is not thread-safe, which is why emit formats the date inside its
     * synchronized block.
     */
    private final DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.US);
    private final String filePath;
    private final String tag;
    private SafeWriter writer;

    protected FileLogger(final String filePath, final LogLevel level, final String tag) {
        super(level);
        this.filePath = filePath;
        this.tag = tag;
    }

    private void checkWriter() {
        if (writer == null) {
            throw new IllegalStateException(WRITER_NULL_MESSAGE);
        }
    }

    private synchronized void writeLine(final String line) {
        writer.write(line.toCharArray(), 0, line.length());
    }

    @Override
    protected void emit(final LogLevel level, final Date date, final String message) {
        // Throws IllegalStateException until open has succeeded at least once.
        checkWriter();
        synchronized (this) {
            writeLine(dateFormat.format(date) + '|' + message);
        }

        // WARNING, ERROR and FATAL flush at once so these entries reach the file immediately;
        // other levels stay buffered until a later flush.
        switch (level) {
            case WARNING:
            case ERROR:
            case FATAL:
                flush();
                break;
            default:
        }
    }

    @Override
    public void restart() {
        flush();
        closeWriter();

        try {
            // An open failure is only reported to the Android log, and the previous, already
            // closed writer stays in place.
            open();
        } catch (IOException e) {
            Log.e(getTag(), String.format("[%s][restart] failed to initialize", TAG), e);
        }
    }

    protected void closeWriter() {
        writer.close();
    }

    protected SafeWriter createWriter(final String filePath) throws IOException {
        // Append mode keeps the existing file content, and because of the BufferedWriter only
        // flush or close pushes data to disk.
        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(filePath, true));
        return new SafeWriter(bufferedWriter, getTag());
    }

    protected void flush() {
        writer.flush();
    }

    protected String getTag() {
        return tag;
    }

    protected String getFilePath() {
        return this.filePath;
    }

    protected SafeWriter getWriter() {
        return writer;
    }

    public void open() throws IOException {
        writer = createWriter(filePath);
    }
}
