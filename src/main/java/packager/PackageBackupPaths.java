/*
 * Static, non-instantiable helpers for package file paths.
 */
package packager;

import java.io.File;

public final class PackageBackupPaths {

    private static final String BACKUP_DIR_NAME = "pkg_backup";
    private static final String LEGACY_PREFIX = "l";

    private PackageBackupPaths() {
    }

    /**
     * Appends the backup folder to the root, e.g. "/data/x" gives "/data/x/pkg_backup".
     */
    public static String backupPath(String backupRoot) {
        return new File(backupRoot, BACKUP_DIR_NAME).getPath();
    }
    /**
     * Case-sensitive prefix test: "lapp.apk" is legacy, "Lapp.apk" is not.
     */
    public static boolean isLegacy(String packageFile) {
        return packageFile.startsWith(LEGACY_PREFIX);
    }
}
