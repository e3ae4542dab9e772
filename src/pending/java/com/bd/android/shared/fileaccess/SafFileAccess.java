package com.bd.android.shared.fileaccess;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.os.Environment;

import java.io.File;

public class SafFileAccess extends FileAccess {

    SafFileAccess(Context ctx) {
        super(ctx);
        FileAccess.REQUEST_CODE = 101;
    }

    @Override
    public void delete(File f, FileAccessCallback callback) {
        if (legacyDelete(f)) {
            callback.onDeleteSuccess();
            return;
        }

        // Only handle removable file systems
        if (!Environment.isExternalStorageRemovable(f)) {
            callback.onDeleteFail();
            return;
        }

        // Search through access uris in order to try to find one
        // which matches the file we want to delete
        mFile = f;
        mCallback = callback;
        ContentResolver contentResolver = mContext.getContentResolver();

        for (UriPermission perm : contentResolver.getPersistedUriPermissions()) {
            // The first grant that covers the file starts the asynchronous deletion. Any further
            // grants are ignored.
            if (deleteFile(perm.getUri()))
                return;
        }

        // No matching permission yet, so ask the user to pick the folder
        callback.onRequestAccess(buildIntent(), REQUEST_CODE, true);
    }

    private Intent buildIntent() {
        final Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        // Prefix and persistable grants let one grant on the volume root cover every file below
        // it, and let it survive restarts.
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        // Asks the system picker to show every storage volume, so the user can choose the
        // removable volume's root.
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

        return intent;
    }
}
