package app.storage2;

/**
 * Interface for setting file permissions.
 *
 */
public interface PermissionSetter {

    /**
     * Set file permissions.
     *
     * @param filePath
     *          path to file to set permissions on
     * @param mode
     *          file mode
     * @param uid
     *          owner uid
     * @param gid
     *          owner gid
     *
     * @return the file permissions status
     */
    int setPermissions(String filePath, int mode, int uid, int gid);
    
}
