/*
 * Writes a bitmap to a file path as PNG and reports success as a boolean instead of throwing. An
 * IOException while opening or writing the stream is logged and makes the result false, and the
 * stream is closed in every case, including when it never opened.
 */
package lockdown.menu;

import android.graphics.Bitmap;

import app.util2.Preconditions2;
import app.util2.StreamUtils;

import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BitmapFileSaver implements IconSaver {
    private static final int COMPRESS_QUALITY = 90;

    private static final Logger LOG = LoggerFactory.getLogger(BitmapFileSaver.class);

    @Override
    public boolean saveIcon(String iconAbsolutePath, Bitmap icon) {
        // A null bitmap fails here, before any file is created.
        Preconditions2.checkNotNullWithMessage(icon, "passed icon cannot be null");

        FileOutputStream fileOutputStream = null;
        boolean isSaved = true;
        try {
            fileOutputStream = new FileOutputStream(iconAbsolutePath);
            icon.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, fileOutputStream);
        } catch (IOException ex) {
            isSaved = false;
            LOG.error("Unable to save Image to file", ex);
        } finally {
            StreamUtils.close(fileOutputStream);
        }

        return isSaved;
    }
}
