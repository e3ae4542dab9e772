/*
 * Deletes a file through a document tree the user has granted, for use when plain File deletion
 * fails. A subclass's delete sets mFile and mCallback, then deleteFile checks a tree Uri and, if
 * it fits, deletes on the executor and reports to mCallback on the main looper.
 * onRequestAccessResult persists a newly granted tree and retries the same path. REQUEST_CODE is
 * static, so the latest subclass constructed sets it.
 */
package com.bd.android.shared.fileaccess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.documentfile.provider.DocumentFile;

import com.bd.android.shared.asyncs.BdExecutorService;
import com.bd.android.shared.asyncs.IFutureListener;
import com.bd.android.shared.asyncs.INotifyingExecutorService;

import java.io.File;
import java.util.concurrent.Callable;

public abstract class FileAccess {
    static int REQUEST_CODE = -1;
    protected FileAccessCallback mCallback;
    protected Context mContext;
    File mFile;
    private INotifyingExecutorService mExecutorService;

    FileAccess(Context ctx) {
        mContext = ctx;
        mExecutorService = new BdExecutorService();
    }

    public abstract void delete(File file, FileAccessCallback callback);

    static boolean invokeDeleteFromUri(FileAccess access, Uri uri) {
        return access.deleteFromUri(uri);
    }

    private boolean deleteFromUri(Uri treeUri) {
        DocumentFile dir = DocumentFile.fromTreeUri(mContext, treeUri);
        String rootPath = dir.getName();
        // The greedy match drops everything up to the last occurrence of the tree's root name;
        // with root "sdcard" and path /storage/sdcard/a/b.txt it leaves "/a/b.txt", which splits
        // into "", "a", "b.txt", and the empty piece is skipped.
        String relPath = mFile.getPath().replaceFirst(".*" + rootPath, "");
        String[] fragments = relPath.split("/");
        DocumentFile deletionFile = dir;
        for (String fragment : fragments) {
            if (!fragment.isEmpty())
                deletionFile = deletionFile.findFile(fragment);
        }
        // If no path pieces were walked, deletionFile is still the tree root; clearing it keeps
        // the root folder itself from being deleted.
        if (deletionFile.equals(dir))
            deletionFile = null;
        return deletionFile != null && deletionFile.delete();
    }

    private void takeUriPermission(Uri uri, int initialFlags) {
        int desiredFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Only the read and write bits of the returned flags are kept for the persisted grant.
        mContext.getContentResolver().takePersistableUriPermission(uri, initialFlags & desiredFlags);
    }

    boolean isAppropriateRootUri(final Uri uri) {
        String topLevelFolderName = DocumentFile.fromTreeUri(mContext, uri).getName();
        String mFilePath = mFile.getPath();
        if (!mFilePath.contains("/" + topLevelFolderName + "/"))
            return false;
        // Only a volume-root tree counts: its encoded path ends in "%3A", a percent-encoded colon,
        // so a subfolder tree is rejected.
        return uri.getEncodedPath().matches(".*%3A$");
    }

    boolean legacyDelete(File f) {
        return f.delete();
    }

    boolean deleteFile(final Uri uri) {
        boolean matchingFile = isAppropriateRootUri(uri);
        if (matchingFile)
            mExecutorService.submit(new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    return invokeDeleteFromUri(FileAccess.this, uri);
                }
            }).setListener(new IFutureListener<Boolean>() {

                @Override
                public void onResult(Boolean result, int status) {
                    // Success needs both status 0 and a true result; anything else is reported as
                    // a failure.
                    if (status == 0 && result)
                        mCallback.onDeleteSuccess();
                    else
                        mCallback.onDeleteFail();
                }
            }, Looper.getMainLooper());

        // A false return means no deletion was started, so the caller can try another Uri or
        // report failure.
        return matchingFile;
    }

    public void onRequestAccessResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE == requestCode && mCallback != null) {
            if (resultCode == Activity.RESULT_OK) {
                takeUriPermission(data.getData(), data.getFlags());
                if (!deleteFile(data.getData())) {
                    mCallback.onDeleteFail();
                }
            } else {
                mCallback.onDeleteFail();
            }
        }
    }
}
