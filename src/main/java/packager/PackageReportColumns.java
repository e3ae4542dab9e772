package packager;

/**
 * Column names associated with the table that contains
 * {@link PackageStatusReport} entries.
 */
public final class PackageReportColumns {
    /**
     * These names must match the table schema and the column mapping used by PackageReportStorage.
     */
    public static final String TABLE_NAME = "package_reports";
    public static final String CONTAINER_ID = "container_id";
    public static final String PACKAGE_ID = "package_id";
    public static final String LOG_TIME = "log_time";
    public static final String DS_STATUS = "ds_status";
    public static final String PACKAGE_NAME = "package_name";
    public static final String COMMAND = "command";
    public static final String HAS_SCHEDULE = "has_schedule";
    public static final String SERVER_EXTRA_DATA = "server_extra_data";
    public static final String REPORTED = "reported";

    private PackageReportColumns() {
    }
}
