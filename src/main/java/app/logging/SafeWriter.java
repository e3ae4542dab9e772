package app.logging;

import android.util.Log;

import java.io.IOException;
import java.io.Writer;

/**
 * Transparent {@code Writer} wrapper which logs and suppresses {@link IOException}s instead of throwing them. This class doesn't do anything except
 * forwarding method calls.
 */
class SafeWriter extends Writer {
    public static final String TAG = "c10.q0";
    private final Writer writer;
    private final String tag;

    /**
     * Create {@code SafeWriter} from given {@code writer}.
     * @param writer underlying writer
     * @param tag - String used to identify this class while logging;
     */
    public SafeWriter(final Writer writer, final String tag) {
        this.writer = writer;
        this.tag = tag;
    }

    /**
     * Tries to close underlying only and suppresses {@link IOException} if encountered.
     */
    @Override
    public void close() {
        try {
            writer.close();
        } catch (final IOException e) {
            Log.e(tag, String.format("[%s][close] - Attempt to close underlying writer failed.", TAG), e);
        }
    }

    /**
     * Tries to flush underlying only and suppresses {@link IOException} if encountered.
     */
    @Override
    public void flush() {
        try {
            writer.flush();
        } catch (final IOException e) {
            Log.e(tag, String.format("[%s][flush] - Attempt to flush underlying writer failed.", TAG), e);
        }
    }

    /**
     * Tries to write to underlying only and suppresses {@link IOException} if encountered.
     */
    @Override
    public void write(final char[] cbuf, final int off, final int len) {
        try {
            // The Writer base class routes write(String), write(int) and append through this
            // method, so they are also covered by the suppression.
            writer.write(cbuf, off, len);
        } catch (final IOException e) {
            Log.e(tag, String.format("[%s][write] - Attempt to write to underlying writer failed.", TAG), e);
        }
    }
}
