/*
 * Builds an Intent for an APK: the file is copied through the parent's copyToDest under the given
 * extension, the copy's MIME type is read, and a FileProvider content URI for that copy, with the
 * app's package name as authority, is wrapped into the Intent.
 */
package net.quaritor.mobicontrol.core;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;

import app.storage2.FileStoreApi;
import app.storage2.FilePermissionsApi;

public class Generic70UriContentGeneratorProvider extends UriContentGeneratorProvider {
    private final Context context;

    @Inject
    public Generic70UriContentGeneratorProvider(Context context, FileStoreApi fileStore, FilePermissionsApi permissionsApi) {
        super(context, fileStore, permissionsApi);
        this.context = context;
    }

    @Override
    public Intent getIntent(File apk, String extensionName) throws IOException {
        File dest = copyToDest(apk, extensionName);
        String type = getMimeTypeFromFile(dest);
        // getUriForFile throws IllegalArgumentException unless a FileProvider with this authority
        // is declared and its configured paths cover the copied file.
        return getIntentFromUri(FileProvider.getUriForFile(context, context.getPackageName(), dest), type);
    }
}
