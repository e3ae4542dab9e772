package com.bd.android.shared.fileaccess;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

public class SdaFileAccess extends FileAccess {
    SdaFileAccess(Context ctx) {
        super(ctx);
        FileAccess.REQUEST_CODE = 102;
    }

    @Override
    public void delete(File f, FileAccessCallback callback) {
        if (legacyDelete(f)) {
            callback.onDeleteSuccess();
            return;
        }
        StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            callback.onDeleteFail();
            return;
        }
        // Primary or unknown volumes are handled through the storage access framework
        StorageVolume storageVolume = storageManager.getStorageVolume(f);
        // Non-primary volumes stay on this path.
        if (storageVolume == null || storageVolume.isPrimary()) {
            new SafFileAccess(mContext).delete(f, callback);
            return;
        }

        String volumeState = storageVolume.getState();
        // If the volume is not mounted, the deletion is reported as failed.
        if (Environment.MEDIA_MOUNTED.equals(volumeState)) {
            mFile = f;
            mCallback = callback;

            // Search through access uris in order to try to find one
            // which matches the file we want to delete
            ContentResolver contentResolver = mContext.getContentResolver();
            boolean hasAppropriateRoot = false;
            for (UriPermission perm : contentResolver.getPersistedUriPermissions()) {
                // This only records whether a matching grant exists. No deletion is started from
                // it here.
                hasAppropriateRoot = isAppropriateRootUri(perm.getUri());
                if (hasAppropriateRoot)
                    break;
            }
            Intent intent = storageVolume.createAccessIntent(f.getParent());
            // createAccessIntent returns null for a directory it does not accept, and then access
            // to the whole volume is requested instead.
            if (intent == null)
                intent = storageVolume.createAccessIntent(null);
            // The last argument is true only when no persisted grant already covers the file.
            callback.onRequestAccess(intent, REQUEST_CODE, !hasAppropriateRoot);
        } else {
            callback.onDeleteFail();
        }
    }
}
