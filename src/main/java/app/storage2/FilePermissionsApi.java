/*
 * Permission and ownership contract; each boolean method reports whether the underlying change
 * succeeded.
 */
package app.storage2;

import app.util2.FilePermission;

import java.io.File;
import java.io.IOException;

public interface FilePermissionsApi {

    boolean applyPermission(File file, 
        FilePermission permission);

    void applyPermissionsRecursively(String fileName) throws IOException;

    boolean setOwnerByName(File file, String username);

    boolean chown(String path, int uid, int gid);

    boolean chmod(File file, int mode);
    
}
