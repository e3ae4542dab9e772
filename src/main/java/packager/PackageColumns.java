/*
 * Holds the name of the package descriptor table and its column names as string constants.
 */
package packager;

public final class PackageColumns {
    /**
     * PackageDescriptorDao writes these names as literals in its queries and value map, so
     * renaming a constant here does not change what the DAO reads or writes.
     */
    public static final String PACKAGES_TABLE = "packages";
    public static final String ID = "_id";
    public static final String NAME = "name";
    public static final String STATE = "state";
    public static final String VERSION = "version";
    public static final String PACKAGE_VERSION = "package_version";
    public static final String INSTALL_DATE = "installDate";
    public static final String PACKAGE_ID = "packageId";
    public static final String INSTALLATION_STATUS = "installation_status";
    public static final String USE_UTC = "use_utc";
    public static final String NO_UNINSTALL = "noUninstall";
    public static final String IS_BACKUP = "isBackup";
    public static final String INSTALL_ORDER = "install_order";
    public static final String DEPENDENCIES = "dependencies";
    public static final String CONTAINER_ID = "container_id";
    public static final String CONTENT_DOWNLOADED = "content_downloaded";
    public static final String SERVER_EXTRA_DATA = "server_extra_data";
    public static final String INSTALL_WINDOWS = "install_windows";
    public static final String IS_WINDOW_UTC = "is_window_utc";
    public static final String STATES_DEPENDENCIES = "states_dependencies";

    /**
     * Private so the constant holder is never instantiated.
     */
    private PackageColumns() {
    }
}
