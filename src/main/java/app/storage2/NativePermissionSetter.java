/*
 * PermissionSetter that delegates to android.os.FileUtils.setPermissions and returns its status,
 * where 0 means success.
 */
package app.storage2;

import android.annotation.SuppressLint;
import android.os.FileUtils;

/**
 * Sets file permissions through {@link FileUtils}.
 *
 */
 
public final class NativePermissionSetter 
implements PermissionSetter {

    @SuppressLint("NewApi")
    @Override
    public int setPermissions(String filePath, int mode, int uid, int gid) {
        return FileUtils.setPermissions(filePath, mode, uid, gid);
    }
    
}
