/*
 * Builds ACTION_VIEW intents that let another app open a local file. getIntent copies the source
 * into a freshly emptied app_shared folder under the app's files directory and picks a MIME type
 * from the copy's file extension. It then turns the copy into a URI: a file URI for APKs and a
 * FileProvider content URI for everything else. getIntentFromUri asks the package manager which
 * activities handle the intent and grants each of them read access to that URI. The folder is
 * wiped on every copy, so it holds only the most recently shared file.
 */
package net.quaritor.mobicontrol.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.inject.Inject;

import app.util2.MimeTypes;
import app.util2.FileUtils2;
import app.util2.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.storage2.FilePermissionsApi;
import app.storage2.FileStoreApi;

public class UriContentGeneratorProvider implements UriGeneratorProvider {

    private static final String APP_SHARED_FOLDER = "app_shared";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private final Context context;
    private final FileStoreApi fileSystem;
    private final FilePermissionsApi filePermissionsManager;

    @Inject
    public UriContentGeneratorProvider(final Context context,
                                       final FileStoreApi fileSystem,
                                       final FilePermissionsApi filePermissionsManager) {

        this.context = context;
        this.fileSystem = fileSystem;
        this.filePermissionsManager = filePermissionsManager;
    }

    /**
     * The whole app_shared folder is deleted before being recreated, which removes any file shared
     * earlier. If mkdir returns false, for example because the directory still exists, the method
     * throws an IOException instead of returning a folder.
     */
    private File cleanAndGetAppSharedDir() throws IOException {
        File appSharedDir = new File(context.getFilesDir(), APP_SHARED_FOLDER);
        fileSystem.deleteRecursively(appSharedDir);

        if (!appSharedDir.mkdir()) {
            throw new IOException("Unable to create folder! [" + appSharedDir + "]");
        }

        return appSharedDir;
    }

    /**
     * Grants read access to the package of every resolved activity; each grant is for that one
     * package and URI.
     */
    private void grandPermissions(final Uri uri, final List<ResolveInfo> resolveInfoList) {
        for (ResolveInfo resolveInfo : resolveInfoList) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * newName is used as given for the file name inside the just-emptied folder, so an earlier
     * share never collides with it.
     */
    public File copyToDest(File sourceFile, String newName) throws IOException {
        File dest = new File(cleanAndGetAppSharedDir(), newName);
        StreamUtils.copyFile(sourceFile, dest);
        return dest;
    }

    @Override
    public Intent getIntent(File sourceFile, String targetFileName) throws IOException {
        final File destinationFile = copyToDest(sourceFile, targetFileName);
        final String mimeType = getMimeTypeFromFile(destinationFile);

        final Uri uri;
        if (APK_MIME_TYPE.equals(mimeType)) {
            // APKs are shared as file URIs, so the copied file's permissions are opened up first
            filePermissionsManager.applyPermissionsRecursively(destinationFile.getCanonicalPath());
            uri = Uri.fromFile(destinationFile);
        } else {
            // Other files are shared through the app's FileProvider
            uri = FileProvider.getUriForFile(this.context, context.getPackageName(), destinationFile);
        }
        return getIntentFromUri(uri, mimeType);
    }

    public Intent getIntentFromUri(Uri uri, String mimeType) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read-grant flag applies to whichever activity the intent finally starts. NEW_TASK
        // allows the intent to be started from a non-activity context.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, mimeType);

        final List<ResolveInfo> resolveInfoList = context
                .getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resolveInfoList.isEmpty()) {
            grandPermissions(uri, resolveInfoList);
        }
        return intent;
    }

    /**
     * The type depends only on the file name's extension, not on the file's contents. getIntent
     * compares the result with APK_MIME_TYPE to decide which kind of URI to build.
     */
    public static String getMimeTypeFromFile(File file) {
        return MimeTypes.getMimeType(FileUtils2.getLowerCaseFileExtension(file.getName()));
    }
}
