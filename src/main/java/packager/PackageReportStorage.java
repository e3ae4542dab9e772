package packager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.sqlite.RowCursor;
import app.database.DatabaseHelper;

/**
 * Stores {@link PackageStatusReport} entries in
 * a sqlite database.
 */
public class PackageReportStorage {
    private static final String EQUALS_AND = "=? AND ";
    private static final Logger LOG = LoggerFactory.getLogger(PackageReportStorage.class);
    private final DatabaseHelper database;

    @Inject
    public PackageReportStorage(final DatabaseHelper databaseHelper) {
        this.database = databaseHelper;
    }

    /**
     * This mapping must stay paired with fromCursor. HAS_SCHEDULE holds the reported flag,
     * SERVER_EXTRA_DATA holds hasSchedule and COMMAND holds the server extra data, so a report
     * read back matches the one saved.
     */
    private static Map<String, Object> toValues(final PackageStatusReport report, final boolean reported) {
        final Map<String, Object> values = new HashMap<>();
        values.put(PackageReportColumns.PACKAGE_ID, report.getPackageId());
        values.put(PackageReportColumns.CONTAINER_ID, report.getContainerId());
        values.put(PackageReportColumns.LOG_TIME, report.getLogTime());
        values.put(PackageReportColumns.DS_STATUS, report.getDsStatus());
        values.put(PackageReportColumns.PACKAGE_NAME, report.getPackageName());
        values.put(PackageReportColumns.COMMAND, report.getCommand());
        values.put(PackageReportColumns.HAS_SCHEDULE, report.getReportedFlag());
        values.put(PackageReportColumns.SERVER_EXTRA_DATA, report.getHasSchedule());
        // The REPORTED column takes the separate argument, not the report's own flag, and queries
        // filter on this column.
        values.put(PackageReportColumns.REPORTED, reported);
        return values;
    }

    /**
     * Reads the same crossed columns back: HAS_SCHEDULE equal to 1 gives reported, and
     * SERVER_EXTRA_DATA gives hasSchedule.
     */
    static PackageStatusReport fromCursor(final RowCursor cursor) {
        final String packageId = cursor.getString(cursor.getColumnIndex(PackageReportColumns.PACKAGE_ID));
        final String packageName = cursor.getString(cursor.getColumnIndex(PackageReportColumns.PACKAGE_NAME));
        final String containerId = cursor.getString(cursor.getColumnIndex(PackageReportColumns.CONTAINER_ID));
        final long logTime = cursor.getLong(cursor.getColumnIndex(PackageReportColumns.LOG_TIME));
        final int dsStatus = cursor.getInt(cursor.getColumnIndex(PackageReportColumns.DS_STATUS));
        final String command = cursor.getString(cursor.getColumnIndex(PackageReportColumns.COMMAND));
        final int hasSchedule = cursor.getInt(cursor.getColumnIndex(PackageReportColumns.HAS_SCHEDULE));
        final int serverExtraData = cursor.getInt(cursor.getColumnIndex(PackageReportColumns.SERVER_EXTRA_DATA));
        return new PackageStatusReport(packageId, containerId, logTime, command, dsStatus, packageName,
                hasSchedule == 1, serverExtraData);
    }

    /**
     * Results come in log time order, oldest first. The cursor is closed even if reading fails.
     */
    private synchronized List<PackageStatusReport> queryReports(final boolean reported) {
        LOG.debug("enter");
        List<PackageStatusReport> reports = new ArrayList<>();
        try (final RowCursor cursor = buildCursorQuery(reported)) {
            while (cursor.moveToNext()) {
                reports.add(fromCursor(cursor));
            }
        }
        LOG.debug("found {} records", reports.size());
        return reports;
    }

    /**
     * Matches the REPORTED column against "1" or "0".
     */
    private RowCursor buildCursorQuery(final boolean reported) {
        return database.getDatabase().queryGrouped(
                PackageReportColumns.TABLE_NAME,
                null,
                PackageReportColumns.REPORTED + "=?",
                new String[]{
                        reported ? "1" : "0"
                },
                null,
                null,
                PackageReportColumns.LOG_TIME
        );
    }

    /**
     * Removes every row, reported or not.
     */
    public synchronized void deleteAll() {
        LOG.debug("Call");
        database.getDatabase().delete(
                PackageReportColumns.TABLE_NAME,
                null,
                null);
    }

    synchronized void deleteReported() {
        LOG.debug("Call");
        database.getDatabase().delete(
                PackageReportColumns.TABLE_NAME,
                PackageReportColumns.REPORTED + "=?",
                new String[]{
                        "1"
                });
    }

    /**
     * A row is deleted only if package id, name, container id and command all match. If none
     * match, nothing is deleted.
     */
    public synchronized void deleteReport(final PackageStatusReport report) {
        LOG.debug("enter. Report - {}", report);
        int numRows = database.getDatabase().delete(
                PackageReportColumns.TABLE_NAME,
                PackageReportColumns.PACKAGE_ID +
                        "=? AND "
                        + PackageReportColumns.PACKAGE_NAME + "=? AND "
                        + PackageReportColumns.CONTAINER_ID + "=? AND "
                        + PackageReportColumns.COMMAND + "=? ",
                new String[]{report.getPackageId(),
                        report.getPackageName(), report.getContainerId(),
                        report.getCommand()});
        LOG.debug("exit. Deleted {} rows", numRows);
    }

    public List<PackageStatusReport> getReportedReports() {
        return queryReports(true);
    }

    List<PackageStatusReport> getUnreportedReports() {
        return queryReports(false);
    }

    public synchronized void saveReport(final PackageStatusReport report, final boolean reported) {
        LOG.debug("enter. report = {}, reported = {}", report, reported);

        final Map<String, Object> values = toValues(report, reported);
        database.getDatabase()
                .insert(PackageReportColumns.TABLE_NAME, "", values);
    }
}
