/*
 * Backs file-style content operations by expanding a URI's encoded path with MacroExpander and
 * mapping the result to a local File. openFile calls toFile, creates the file first for write
 * modes, then turns the mode string into a flag through toOpenMode and opens a
 * ParcelFileDescriptor. deleteFile resolves its File through the same toFile mapping. insert and
 * query only log and return null.
 */
package app.provider;

import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Objects;

import app.macro.MacroExpander;

public final class FileProvider2 {
    private final MacroExpander macroReplacer;

    @Inject
    public FileProvider2(MacroExpander macroReplacer) {
        this.macroReplacer = macroReplacer;
    }

    /**
     * If the file appears between the exists check and createNewFile, createNewFile returns false
     * and the IOException raised here is logged, not thrown. Any creation failure therefore shows
     * up only when the file is opened later.
     */
    public final void ensureFileExists(File file) {
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    throw new IOException("file already exists or is a directory");
                }
            } catch (IOException e) {
                AppLog.logger().error("failed to create file", e);
            }
        }
    }

    /**
     * Returns a row-count-style result: 1 when the file was deleted, and 0 when the URI is null,
     * the file is missing or delete returns false.
     */
    public final int deleteFile(Uri uri) {
        AppLog.logger().warn("Delete called for {}", uri);
        if (uri == null) {
            AppLog.logger().warn("Uri is null. Nothing to delete.");
            return 0;
        }
        File the_file = toFile(uri);
        if (!the_file.exists()) {
            AppLog.logger().warn("File '" + the_file.getName() + "' does not exit. Nothing to delete.");
            return 0;
        }
        if (the_file.delete()) {
            AppLog.logger().warn("File '" + the_file.getName() + "' was deleted successfully.");
            return 1;
        }
        AppLog.logger().warn("File '" + the_file.getName() + "' wasn't deleted.");
        return 0;
    }

    /**
     * A URI with no path gives a null encoded path, and requireNonNull then throws
     * NullPointerException.
     */
    public final File toFile(Uri uri) {
        MacroExpander macroExpander = this.macroReplacer;
        String encodedPath = uri.getEncodedPath();
        Objects.requireNonNull(encodedPath);
        return new File(macroExpander.expand(encodedPath));
    }

    public final Uri insert(Uri uri) {
        AppLog.logger().warn("insert called for {}", uri);
        return null;
    }

    /**
     * Matches on String.hashCode first and confirms with equals, so another string with the same
     * hash still returns null. For example, "rw" hashes to 114*31+119 = 3653. Any mode other than
     * "r", "w" or "rw" returns null, and a null mode throws.
     */
    public final Integer toOpenMode(String mode) {
        switch (mode.hashCode()) {
            case 114:
                if (mode.equals("r")) {
                    return ParcelFileDescriptor.MODE_READ_ONLY;
                }
                break;
            case 119:
                if (mode.equals("w")) {
                    return ParcelFileDescriptor.MODE_WRITE_ONLY;
                }
                break;
            case 3653:
                if (mode.equals("rw")) {
                    return ParcelFileDescriptor.MODE_READ_WRITE;
                }
                break;
        }
        return null;
    }

    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        AppLog.logger().debug("openFile mode: {}", mode);
        File file = toFile(uri);
        // Only "w" and "rw" create a missing file. Opening a missing file with "r" makes
        // ParcelFileDescriptor.open throw FileNotFoundException.
        if (mode.equals("w") || mode.equals("rw")) {
            ensureFileExists(file);
        }
        Integer openMode = toOpenMode(mode);
        // An unrecognised mode returns null instead of throwing.
        if (openMode != null) {
            return ParcelFileDescriptor.open(file, openMode.intValue());
        }
        return null;
    }

    public final Cursor query(Uri uri) {
        AppLog.logger().warn("query called for {}", uri);
        return null;
    }
}
