/*
 * Builds a backup directory path under an application directory: "/data/app" gives
 * "/data/app/pkg_backup/".
 */
package packager;

import java.io.File;

public final class PackageBackupPaths2 {

    private static final String BACKUP_DIR_NAME = "pkg_backup";

    private PackageBackupPaths2(){

    }
    public static String getBackupPath(String applicationDir) {
        return new File(applicationDir, BACKUP_DIR_NAME).getPath() + File.separatorChar;
    }

}
