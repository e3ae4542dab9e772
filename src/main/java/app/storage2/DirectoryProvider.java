/*
 * Gives the platform directories that AppPathProvider needs, as File objects, so its path logic
 * can be exercised without Android.
 */
package app.storage2;

import java.io.File;

public interface DirectoryProvider {

    File getAppExternalFilesDir();

    File getExternalStorageRoot();

    File getCacheDirectory();

    File getPublicDownloadsDir();

    File getNamedExternalFilesDir(String dir);

    File getPublicDocumentsDir();

    File getFilesDirectory();

    File getNamedPrivateDir(String dir);
    
}
