/*
 * Resolves the public Downloads directory as a string that ends in a slash, so callers can append
 * a file name directly.
 */
package app.catalog.detection;

import android.os.Environment;

import java.io.File;

/*package*/ final class DownloadsPath {

    private DownloadsPath() {

    }

    static /*package*/  String getDownloadsPath() {
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String downloadsDirPath = downloadsDir.getAbsolutePath();
        // For example, /sdcard/Download becomes /sdcard/Download/, while a path that already ends
        // in / is kept as it is.
        if (!downloadsDirPath.endsWith("/")) {
            downloadsDirPath += "/";
        }

        return downloadsDirPath;
    }
}
