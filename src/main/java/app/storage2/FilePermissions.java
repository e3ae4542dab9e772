/*
 * Applies mode and owner changes through the injected PermissionSetter, passing -1 for whichever
 * of mode, uid or gid is not being changed. Each boolean method reports success only when the
 * setter returns 0. applyPermissionsRecursively sets one permission on the target path, then
 * another on every parent directory whose absolute path contains the app's package name.
 */
package app.storage2;

import android.content.Context;

import com.google.inject.Inject;

import app.util2.FilePermission;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilePermissions 
implements FilePermissionsApi {

    private final Context context;
    private final PermissionSetter permissionSetter;

    /**
     * Used with replaceAll: SPACE_ESCAPE is the regex \x20, which matches a space, and
     * ESCAPED_SPACE is the replacement for a backslash followed by a space, so "a b" becomes "a\
     * b".
     */
    private static final String ESCAPED_SPACE = "\\\\ ";
    private static final String SPACE_ESCAPE = "\\x20";

    private static final Logger logger = LoggerFactory
            .getLogger(FilePermissions.class);

    @Inject
    public FilePermissions(Context context, 
            PermissionSetter permissionSetter) {
        this.context = context;
        this.permissionSetter = permissionSetter;
    }

    @Override
    public boolean applyPermission(File file, FilePermission permission) {
        logger.debug("new permission {}", permission);
        return chmod(file, permission.getPermission());
    }

    @Override
    public void applyPermissionsRecursively(String path) throws IOException {
        // Only this first call uses the escaped path; the parent walk below starts from the
        // unescaped one.
        applyPermission(new File(path
                .replaceAll(SPACE_ESCAPE, ESCAPED_SPACE)),
                FilePermission.RWXU_RWXG_RXO);

        File toFix = new File(path).getParentFile();
        // The walk climbs parent by parent and stops at the first parent whose absolute path lacks
        // the package name, or at the root.
        while (toFix != null
                && toFix.getAbsolutePath().contains(context.getPackageName())) {
            applyPermission(toFix, FilePermission.RWXU_RXG_XO);
            toFix = toFix.getParentFile();
        }
    }

    @Override
    public boolean setOwnerByName(File file, String ownerName) {
        int uid = android.os.Process.getUidForName(ownerName);
        int gid = android.os.Process.getGidForName(ownerName);
        return chown(file.getAbsolutePath(), uid, gid);
    }

    @Override
    public boolean chown(String path, int uid, int gid) {
        logger.debug("chown {}:{} '{}'", uid, gid, path);

        // Mode is passed as -1 so that only the owner is changed.
        return permissionSetter.setPermissions(path, -1, uid, gid) == 0;
    }

    @Override
    public boolean chmod(File file, int filePermissions) {
        String path = file.getAbsolutePath();
        if (logger.isDebugEnabled()) {
            logger.debug("chmod {} {}", Integer.toOctalString(filePermissions),
                    path);
        }
        // Uid and gid are passed as -1 so that only the mode is changed.
        return permissionSetter.setPermissions(path,
                filePermissions, -1, -1) == 0;
    }

}
