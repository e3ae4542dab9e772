/*
 * Persists FileSyncReport objects in the filesync_reports table through a DatabaseHelper, and tags
 * each row with a reported flag. The nested ReportMapper turns a report into a column map for
 * insert and turns a cursor row back into a report. queryReports, saveReport and both clear
 * methods are synchronized on the storage instance. getReportedList and getUnreportedList both go
 * through queryReports, which returns rows ordered by log_time.
 */
package app.filesync;

import app.database.DatabaseHelper;
import app.sqlite.RowCursor;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class FileSyncReportStorage {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_LOG_TIME = "log_time";
    public static final String COLUMN_REPORTED = "reported";
    public static final String REPORTS_TABLE = "filesync_reports";
    private static final String COLUMN_FILE_PATHS = "filePaths";
    private static final String COLUMN_SYNC_COMPLETED = "sync_completed";
    private static final Logger LOGGER;
    /**
     * Shared mapper created in the static initializer; ReportMapper has no fields, so one instance
     * serves every caller.
     */
    public static final ReportMapper mapper;
    private final DatabaseHelper helper;

    public static final class ReportMapper {
        private ReportMapper() {
        }

        /**
         * Static entry point that only forwards to the private buildValues of the given mapper, so
         * saveReport can reach it.
         */
        public static final Map toValues(ReportMapper reportMapper, FileSyncReport fileSyncReport, boolean isReport) {
            return reportMapper.buildValues(fileSyncReport, isReport);
        }

        private final Map<String, Object> buildValues(FileSyncReport report, boolean isReport) {
            Map<String, Object> values = MapsKt.createMapBuilder();
            values.put("id", report.getId());
            values.put(FileSyncReportStorage.COLUMN_SYNC_COMPLETED, Integer.valueOf(report.getSyncFlag()));
            // File paths are stored as one ';'-separated string
            values.put(FileSyncReportStorage.COLUMN_FILE_PATHS, CollectionsKt.joinToString(report.getFilePaths(), ";", "", "", -1, "...", null));
            values.put(FileSyncReportStorage.COLUMN_LOG_TIME, Long.valueOf(report.getLogTimestamp()));
            values.put(FileSyncReportStorage.COLUMN_REPORTED, Boolean.valueOf(isReport));
            return MapsKt.build(values);
        }

        public final FileSyncReport fromCursor(RowCursor queryResult) {
            // Columns are looked up by name, so mapping does not depend on the table's column
            // order.
            String joinedPaths = queryResult.getString(queryResult.getColumnIndex(FileSyncReportStorage.COLUMN_FILE_PATHS));
            long logTime = queryResult.getLong(queryResult.getColumnIndex(FileSyncReportStorage.COLUMN_LOG_TIME));
            Integer syncFlag = queryResult.getInt(queryResult.getColumnIndex(FileSyncReportStorage.COLUMN_SYNC_COMPLETED));
            String id = queryResult.getString(queryResult.getColumnIndex("id"));
            // If getString returned null for the id or paths column, checkNotNull throws and the
            // whole query fails.
            Intrinsics.checkNotNull(id);
            Intrinsics.checkNotNull(syncFlag);
            int intValue = syncFlag.intValue();
            Intrinsics.checkNotNull(joinedPaths);
            // An empty string gives an empty list instead of the one-element list [""] that split
            // would return. For example, "a;b" gives ["a","b"] and "" gives [].
            List<String> paths = joinedPaths.isEmpty() ? new ArrayList<String>() : StringsKt.split(joinedPaths, new String[]{";"}, false, 0);
            return new FileSyncReport(id, intValue, paths, logTime);
        }

        public ReportMapper(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        mapper = new ReportMapper(null);
        LOGGER = LoggerFactory.getLogger(FileSyncReportStorage.class);
    }

    @Inject
    public FileSyncReportStorage(DatabaseHelper helper) {
        this.helper = helper;
    }

    private final synchronized List<FileSyncReport> queryReports(boolean reported) {
        LOGGER.debug("enter");
        List<FileSyncReport> list = new ArrayList<>();
        // Selects rows whose reported column equals "1" or "0", ordered by log_time.
        // Try-with-resources closes the cursor even if mapping a row throws.
        try (RowCursor query = this.helper.getDatabase().queryAll(REPORTS_TABLE, null, "reported=?", new String[]{reported ? "1" : "0"}, null, null, COLUMN_LOG_TIME, null)) {
            while (query.moveToNext()) {
                ReportMapper reportMapper = mapper;
                list.add(reportMapper.fromCursor(query));
            }
        }
        LOGGER.debug("found {} records", Integer.valueOf(list.size()));
        return list;
    }

    public final synchronized void clearAll() {
        LOGGER.debug("Call");
        // No filter is passed, unlike clearReported, which limits deletion to reported=1 rows.
        this.helper.getDatabase().delete(REPORTS_TABLE, null, null);
    }

    public final synchronized void clearReported() {
        LOGGER.debug("Call");
        this.helper.getDatabase().delete(REPORTS_TABLE, "reported=?", new String[]{"1"});
    }

    public final List<FileSyncReport> getReportedList() {
        return queryReports(true);
    }

    public final List<FileSyncReport> getUnreportedList() {
        return queryReports(false);
    }

    /**
     * Always inserts; it does not look for an existing row with the same id first.
     */
    public final synchronized void saveReport(FileSyncReport report, boolean isReported) {
        LOGGER.debug("enter. report = {}, reported = {}", report, Boolean.valueOf(isReported));
        Map values = ReportMapper.toValues(mapper, report, isReported);
        DatabaseHelper databaseHelper = this.helper;
        databaseHelper.getDatabase().insert(REPORTS_TABLE, "", values);
    }
}
