/*
 * Implements DirectoryProvider by passing each call straight to the Android Context or to the
 * static Environment storage methods. There is no caching, so every call asks the platform again.
 * The app-specific methods go through the Context; external-storage root and the public Downloads
 * and Documents folders come from Environment.
 */
package app.storage2;

import android.content.Context;
import android.os.Environment;

import com.google.inject.Inject;

import java.io.File;

public class AndroidDirectoryProvider 
implements DirectoryProvider {

    private final Context context;
    
    @Inject
    public AndroidDirectoryProvider(Context context) {
        this.context = context;
    }

    @Override
    public File getAppExternalFilesDir() {
        // A null type asks Android for the root of the app's external files directory rather than
        // a named subfolder; Android returns null here when shared storage is not available.
        return context.getExternalFilesDir(null);
    }

    @Override
    public File getExternalStorageRoot() {
        return Environment.getExternalStorageDirectory();
    }

    @Override
    public File getCacheDirectory() {
        return context.getCacheDir();
    }

    @Override
    public File getPublicDownloadsDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    @Override
    public File getNamedExternalFilesDir(String type) {
        return context.getExternalFilesDir(type);
    }

    @Override
    public File getPublicDocumentsDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
    }

    @Override
    public File getFilesDirectory() {
        return context.getFilesDir();
    }

    @Override
    public File getNamedPrivateDir(String name) {
        // Context.getDir creates the directory if it is missing, in private mode.
        return context.getDir(name, Context.MODE_PRIVATE);
    }
    
}
