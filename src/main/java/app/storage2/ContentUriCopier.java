/*
 * Copies the content behind a URI string into a file at the given path. The URI is opened through
 * the Context's ContentResolver, and the bytes are streamed into a FileOutputStream with an
 * 8192-byte buffer. Both streams are closed the way Kotlin's use does it. If the URI cannot be
 * opened, the failure is raised as CopyException.
 */
package app.storage2;

import android.content.Context;
import android.net.Uri;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

/**
 * 
 * Helper class to copy data from Uri to specified file
 * 
 *
 */
public final class ContentUriCopier 
implements UriCopier {

    private final Context context;

    public static final Companion COMPANION = new Companion();

    private static final Logger logger = LoggerFactory.getLogger(
        ContentUriCopier.class);

    @Inject
    public ContentUriCopier(Context context) {
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyUriToFile(String uri, String pathName) throws IOException {
        logger.debug("uri = '{}', pathName = '{}'", uri, pathName);

        InputStream inputStream;
        try {
            // A FileNotFoundException from opening the URI is rethrown as CopyException, which is
            // still an IOException to callers.
            inputStream = context.getContentResolver().openInputStream(
                Uri.parse(uri));
        }
        catch (FileNotFoundException e) {
            throw new CopyException(e);
        }

        // Each stream is closed with the error that is in flight, if any
        Throwable inputError = null;
        try {
            // The output file is created or truncated before any byte is read. If the resolver
            // returned a null stream, the file is left empty and the logged count is null.
            FileOutputStream fileOutput = new FileOutputStream(
                new File(pathName));
            Throwable outputError = null;
            try {
                logger.debug("bytesCopied = {}", inputStream != null
                    ? Long.valueOf(ByteStreamsKt.copyTo(inputStream, fileOutput, 8192)) : null);
            } catch (Throwable e) {
                outputError = e;
                throw e;
            } finally {
                // closeFinally closes the stream and ignores a null one. If a copy error is in
                // flight, a close failure is attached to it as suppressed instead of replacing it.
                CloseableKt.closeFinally(fileOutput, outputError);
            }
        } catch (Throwable e) {
            inputError = e;
            throw e;
        } finally {
            CloseableKt.closeFinally(inputStream, inputError);
        }
    }

    public static final class Companion  {
        private Companion() {
        }
    }
}
