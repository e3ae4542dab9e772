package app.util2;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stream and file copying and reading. The copy methods leave the streams they are given open;
 * the read methods close the input stream they read to its end.
 */
public final class StreamUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(StreamUtils.class);
    private static final int BUFFER_SIZE = 8192;

    private StreamUtils() {
    }

    // Closes without throwing; null is ignored and a failure is logged.
    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Failed to close {}", closeable, e);
            }
        }
    }

    public static void closeQuietly(final AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                LOGGER.warn("Failed to close {}", closeable, e);
            }
        }
    }

    public static void close(final Closeable closeable) {
        closeQuietly(closeable);
    }

    // Returns the number of bytes copied.
    public static long copy(final InputStream input, final OutputStream output) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        long count = 0;
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
            count += read;
        }
        output.flush();
        return count;
    }

    public static long copyStream(final InputStream input, final OutputStream output) throws IOException {
        return copy(input, output);
    }

    // Reads a stream to its end and drops what it reads, then closes it; a failure is logged.
    public static void discard(final InputStream input) {
        final byte[] buffer = new byte[BUFFER_SIZE];
        try (InputStream in = input) {
            while (in.read(buffer) != -1) {
                // dropped
            }
        } catch (IOException e) {
            LOGGER.debug("Failed to read {}", input, e);
        }
    }

    // Replaces the target's content; the target's folder must exist.
    public static void copyFile(final File source, final File target) throws IOException {
        try (InputStream input = new FileInputStream(source); OutputStream output = new FileOutputStream(target)) {
            copy(input, output);
        }
    }

    public static void copyFile(final String sourcePath, final String targetPath) throws IOException {
        copyFile(new File(sourcePath), new File(targetPath));
    }

    /**
     * Writes the text, as UTF-8, into the target file, replacing its content (its one caller,
     * FileStore.writeFile, hands over the text that the script File API writes).
     */
    public static void copyFileTo(final String text, final File target) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(target), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
    }

    public static void copyFileByPath(final String sourcePath, final String targetPath) throws IOException {
        copyFile(new File(sourcePath), new File(targetPath));
    }

    public static byte[] readBytes(final InputStream input) throws IOException {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(input, bytes);
            return bytes.toByteArray();
        } finally {
            closeQuietly(input);
        }
    }

    public static String readToString(final InputStream input, final String charsetName) throws IOException {
        return new String(readBytes(input), charsetName);
    }

    public static String readToString(final File file, final String charsetName) throws IOException {
        return readToString(new FileInputStream(file), charsetName);
    }

    public static String readAsString(final InputStream input, final String charsetName) throws IOException {
        return readToString(input, charsetName);
    }

    public static String readString(final InputStream input, final String charsetName) throws IOException {
        return readToString(input, charsetName);
    }

    public static String readText(final InputStream input, final String charsetName) throws IOException {
        return readToString(input, charsetName);
    }

    public static String readFully(final InputStream input, final String charsetName) throws IOException {
        return readToString(input, charsetName);
    }

    // The UTF-8 text cut at each separator, as String.split cuts it.
    public static String[] readAndSplit(final InputStream input, final String separator) throws IOException {
        return readToString(input, StandardCharsets.UTF_8.name()).split(separator);
    }

    public static String[] readLines(final InputStream input, final String separator) throws IOException {
        return readAndSplit(input, separator);
    }

    // Writes the text as UTF-8, replacing the file's content.
    public static void writeToFile(final String text, final File file) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
    }

    public static void writeText(final String text, final File file) throws IOException {
        writeToFile(text, file);
    }
}
