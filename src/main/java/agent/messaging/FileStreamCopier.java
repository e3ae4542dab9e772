/*
 * Streams a local file into a file descriptor that the COPE agent opens for a target path.
 * copyFileToPipe obtains the descriptor first, then opens the source file, then copies in
 * 1024-byte chunks until a read returns no more data. Once the descriptor is open it is closed on
 * the way out: directly when the source cannot be opened, or through the auto-close output stream
 * after copying ends or fails. Failures reach the caller as IOException.
 */
package agent.messaging;

import android.os.ParcelFileDescriptor;

import app.util2.StreamUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import afw.cope.CopeAgent;

/**
 * Utility class for handling file stream operations.
 */
public final class FileStreamCopier {

    private static final Logger logger = LoggerFactory.getLogger(FileStreamCopier.class);
    private static final int BUFFER_SIZE = 1024;

    private FileStreamCopier() {
    }

    /**
     * Copies the source file into the descriptor the COPE agent opens for the target path.
     */
    public static void copyFileToPipe(final CopeAgent copeAgent, final String sourceFilePath, final String targetPipePath) throws IOException {

        final ParcelFileDescriptor pfd = copeAgent.openFileDescriptor(targetPipePath);

        // A null descriptor becomes an IOException, so callers handle one failure type.
        if (pfd == null) {
            logger.error("ParcelFileDescriptor is NULL");
            throw new IOException("ParcelFileDescriptor is NULL");
        }

        final FileInputStream inputStream;
        try {
            inputStream = openFileStream(sourceFilePath);
        } catch (final IOException e) {
            // No stream owns the descriptor yet, so it is closed by hand; a close failure is only
            // logged so that the original open error is the one rethrown.
            try {
                pfd.close();
            } catch (final IOException closeException) {
                logger.error("Failed to close ParcelFileDescriptor", closeException);
            }
            throw e;
        }

        // From here the output stream owns the descriptor, and closing the stream also closes the
        // descriptor.
        OutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);

        final byte[] buffer = new byte[BUFFER_SIZE];

        try {
            // The loop stops when read returns -1 at end of file; a zero count would stop it as
            // well.
            for (int length = inputStream.read(buffer); length > 0; length = inputStream.read(buffer)) {
                outputStream.write(buffer, 0, length);
            }
        } finally {
            // Both closes are quiet, so a close error cannot replace an exception thrown while
            // copying.
            StreamUtils.closeQuietly(inputStream);
            StreamUtils.closeQuietly(outputStream);
        }

    }

    private static FileInputStream openFileStream(final String sourceFilePath) throws IOException {
        try {
            return new FileInputStream(sourceFilePath);
        } catch (final FileNotFoundException e) {
            logger.error("File not found {}", sourceFilePath, e);
            throw new IOException("File not found", e);
        }
    }
}
