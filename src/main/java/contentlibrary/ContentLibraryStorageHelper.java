/*
 * Answers content library queries against the content_management table. queryFile builds a WHERE
 * clause from a path's folder and file name and asks ContentManager for the first match, which
 * getFileMetadataJson turns into a JSON string. listFiles checks its arguments, queries the rows
 * under a folder with paging and turns each row into a JSON string of the COLUMNS values. The
 * Companion builds the SQL fragments, doubling single quotes in every path-derived value and
 * adding time filters on not_before, not_after and file_version.
 */
package contentlibrary;

import com.google.inject.Inject;

import agent.storage.Closeables;

import app.sqlite.Queryable;
import app.sqlite.RowCursor;
import app.util2.DateUtils2;
import app.util2.FileUtils2;
import app.util2.Preconditions2;

import app.database.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import snapshot.DeviceSnapshot;

import app.content.ContentItem;
import app.content.ContentManager;
import kotlin.collections.CollectionsKt;

public final class ContentLibraryStorageHelper {
    private static final String BACKSLASH = "\\";
    private static final String SLASH = "/";
    private static final String EMPTY = "";

    public static final Companion COMPANION = new Companion();
    private static final Logger LOG = LoggerFactory.getLogger(ContentLibraryStorageHelper.class);
    private final ContentManager storage;
    private final DatabaseHelper databaseHelper;

    /**
     * Columns read for each listed row, in the order their values are written to the row JSON;
     * readRow fails if any of them is missing from the cursor.
     */
    private static final String[] COLUMNS;

    static {
        COLUMNS = new String[]{
                ContentTableColumns.COL_ID,
                ContentTableColumns.COL_FILE_ID,
                ContentTableColumns.COL_VIRTUAL_PATH,
                ContentTableColumns.COL_SOURCE_FILE,
                ContentTableColumns.COL_IS_FOLDER,
                ContentTableColumns.COL_FRIENDLY_NAME,
                ContentTableColumns.COL_MODIFICATION_DATE,
                ContentTableColumns.COL_DOWNLOAD_DATE,
                ContentTableColumns.COL_SIZE,
                ContentTableColumns.COL_FILE_VERSION
        };
    }

    @Inject
    public ContentLibraryStorageHelper(DatabaseHelper databaseHelper, ContentManager storage) {
        this.databaseHelper = databaseHelper;
        this.storage = storage;
        Preconditions2.checkNotNullWithMessage(databaseHelper, "databaseHelper parameter can't be null.");
    }

    /**
     * Copies every COLUMNS value as a string into a DeviceSnapshot and returns its text. A column
     * absent from the cursor throws IndexOutOfBoundsException, which listFiles catches to stop
     * reading.
     */
    private String readRow(RowCursor rowCursor) {
        DeviceSnapshot deviceSnapshot = new DeviceSnapshot();
        for (String column : COLUMNS) {
            int columnIndex = rowCursor.getColumnIndex(column);
            if (columnIndex == -1) {
                throw new IndexOutOfBoundsException();
            }
            deviceSnapshot.putString(column, rowCursor.getString(columnIndex));
        }
        return deviceSnapshot.toString();
    }

    /**
     * Unlike readRow, keeps numeric and boolean types, writing the item's fields under the same
     * ten keys as COLUMNS.
     */
    private String toJson(ContentItem contentInfo) {
        DeviceSnapshot deviceSnapshot = new DeviceSnapshot();
        deviceSnapshot.putNumber(ContentTableColumns.COL_ID, contentInfo.getId());
        deviceSnapshot.putNumber(ContentTableColumns.COL_FILE_ID, contentInfo.getFileId());
        deviceSnapshot.putString(ContentTableColumns.COL_VIRTUAL_PATH, contentInfo.getVirtualPath());
        deviceSnapshot.putString(ContentTableColumns.COL_SOURCE_FILE, contentInfo.getSourceFile());
        deviceSnapshot.putBoolean(ContentTableColumns.COL_IS_FOLDER, contentInfo.isFolder());
        deviceSnapshot.putString(ContentTableColumns.COL_FRIENDLY_NAME, contentInfo.getFriendlyName());
        deviceSnapshot.putNumber(ContentTableColumns.COL_MODIFICATION_DATE, contentInfo.getModificationDate());
        deviceSnapshot.putNumber(ContentTableColumns.COL_DOWNLOAD_DATE, contentInfo.getDownloadDate());
        deviceSnapshot.putNumber(ContentTableColumns.COL_SIZE, contentInfo.getSize());
        deviceSnapshot.putNumber(ContentTableColumns.COL_FILE_VERSION, contentInfo.getVersion());
        return deviceSnapshot.toString();
    }

    /**
     * An empty path returns null without querying. Otherwise the row is matched by folder and file
     * name through friendlyNameClause, using the same fileIdOrNameColumn expression and
     * activeFilter that listFiles uses, plus the given fileId.
     */
    public OverridableContentInfo queryFile(String path, long fileId) {
        if (path.length() != 0) {
            LOG.debug("Get request for file meta data. path: " + path);
            return storage.queryFirst(COMPANION.friendlyNameClause(path), new String[0], COMPANION.fileIdOrNameColumn(), COMPANION.activeFilter(), true, fileId);
        }
        LOG.debug("path is empty");
        return null;
    }

    public String getFileMetadataJson(String path) {
        // Null when the path is empty or no row matches.
        OverridableContentInfo queryFile = queryFile(path, 0L);
        if (queryFile != null) {
            return toJson(queryFile);
        }
        return null;
    }

    public List<String> listFiles(String path, int limit, int offset) {
        LOG.debug("Get request for files and folders");
        List<String> files = new LinkedList<>();
        String error = null;

        // Check path and limit
        if (path.length() == 0) {
            error = "path is empty";
        } else if (limit <= 0) {
            error = "limit can not be less than or equal to 0";
        } else if (offset < 0) {
            error = "offset can not be less than 0";
        }

        // Only the first failing check sets error; any failure returns an empty list rather than
        // throwing.
        if (error != null && error.length() != 0) {
            LOG.debug(error);
            return files;
        }

        // query
        Queryable reader = databaseHelper.getQueryable();
        // Selection comes from selectionForPath; the last argument is a limit string of the form
        // offset,count, so offset 20 and limit 10 give "20,10", skipping 20 rows and returning at
        // most 10.
        RowCursor cursor = reader.queryAll(
                ContentTableColumns.TABLE_NAME,
                COLUMNS,
                COMPANION.selectionForPath(path),
                null,
                COMPANION.fileIdOrNameColumn(),
                COMPANION.activeFilter(),
                null,
                offset + "," + limit);
        // A missing column ends the loop early; rows read before it are still returned.
        try {
            while (cursor.moveToNext()) {
                files.add(readRow(cursor));
            }
        } catch (IndexOutOfBoundsException unused) {
            LOG.error("Column not present in the table");
        } finally {
            // Closed in finally so the cursor is released both after a normal loop and after the
            // missing-column case.
            COMPANION.closeCursor(cursor);
        }
        return files;
    }

    public static final class Companion {

        private Companion() {
        }

        public final void closeCursor(RowCursor rowCursor) {
            closeQuietly(rowCursor);
        }

        /**
         * Evaluates to file_id for files and to friendly_name for folders.
         */
        private String fileIdOrNameColumn() {
            return "(case when is_folder = '0' then file_id ELSE friendly_name end)";
        }

        private String activeFilter() {
            // Folders always pass; a file passes only if its largest file_version is above zero
            // and not_after is negative or later than the current time in milliseconds. The
            // current time is fixed into the text when the string is built.
            return "(is_folder = 1) OR ((max(file_version )>0) AND ((not_after < 0) OR (not_after > " + DateUtils2.getCurrentMillis() + ")))";
        }

        /**
         * Matches rows in either of two virtual path forms. The first is %contentmgmt% followed by
         * the FileUtils2.toBackslashes form of path, with a trailing backslash added if missing.
         * The second removes the first slash of path and appends a slash unless the result is
         * empty, then compares with that prefix joined to friendly_name: "/docs" gives 'docs/' ||
         * friendly_name, and "/" gives '' || friendly_name.
         */
        private String pathFilter(String path) {
            String backslash = FileUtils2.toBackslashes(path);
            String path2 = backslash;
            String virtualPath = "%contentmgmt%" + (!StringsKt.endsWith(path2, BACKSLASH, false) ? path2 + BACKSLASH : path2);
            String perpendicularPath = new Regex(SLASH).replaceFirst(path, EMPTY);
            String perpendicularPath1 = !EMPTY.equals(perpendicularPath) ? perpendicularPath + SLASH : perpendicularPath;
            return "(virtual_path = '" + escapeQuotes(virtualPath) + "') OR (virtual_path = ('" + escapeQuotes(perpendicularPath1) + "' || friendly_name))";
        }

        /**
         * Splits the backslash form of path into folder and file name. For "reports\q1.pdf" the
         * suffix is ".pdf" of length 4, the name becomes "q1", and the clause is virtual_path =
         * '%contentmgmt%reports\' AND friendly_name = 'q1' AND '.pdf' = SUBSTR(source_file, -4,
         * 4). A name with no dot, or ending in a lone dot such as "notes.", is compared whole with
         * friendly_name.
         */
        private String friendlyNameClause(String path) {
            String backslash = FileUtils2.toBackslashes(path);
            List<String> parts = StringsKt.split(backslash, new String[]{BACKSLASH}, false, 0);
            String fileName = CollectionsKt.last(parts);
            String suffixClause = null;
            int dotIndex = StringsKt.lastIndexOf(fileName, ".", StringsKt.getLastIndex(fileName), false);
            if (dotIndex != -1) {
                String suffix = fileName.substring(dotIndex);
                if (suffix.length() > 1) {
                    int length = suffix.length();
                    fileName = StringsKt.substringBeforeLast(fileName, suffix, fileName);
                    suffixClause = "friendly_name = '" + escapeQuotes(fileName) + "' AND '" + escapeQuotes(suffix) + "' = SUBSTR(source_file, -" + length + ", " + length + ")";
                }
            }
            String nameClause = suffixClause == null ? "friendly_name = '" + escapeQuotes(fileName) + "'" : suffixClause;
            String virtualPath = "%contentmgmt%" + StringsKt.substringBeforeLast(backslash, BACKSLASH, backslash) + BACKSLASH;
            return "(virtual_path = '" + escapeQuotes(virtualPath) + "' AND " + nameClause + ")";
        }

        // Doubles single quotes so a value can sit inside an SQL string literal
        private String escapeQuotes(String value) {
            return value.replace("'", "''");
        }

        private void closeQuietly(RowCursor cursor) {
            Closeables.closeIfOpen(cursor);
        }

        /**
         * Combines pathFilter with notBeforeClause, so only rows whose not_before has passed or is
         * zero or negative are listed.
         */
        private String selectionForPath(String path) {
            return "(" + pathFilter(path) + ") AND " + notBeforeClause();
        }

        /**
         * Used only by listFiles; queryFile applies activeFilter but not this clause. The current
         * time is fixed into the text when it is built.
         */
        private String notBeforeClause() {
            return " ((" + DateUtils2.getCurrentMillis() + " > not_before) OR (not_before <= 0))";
        }
    }

    /**
     * Names of the content_management table and the columns used as query columns and JSON keys.
     */
    private static final class ContentTableColumns {
        public static final String TABLE_NAME = "content_management";
        public static final String COL_ID = "_id";
        public static final String COL_FILE_ID = "file_id";
        public static final String COL_IS_FOLDER = "is_folder";
        public static final String COL_VIRTUAL_PATH = "virtual_path";
        public static final String COL_FILE_VERSION = "file_version";
        public static final String COL_FRIENDLY_NAME = "friendly_name";
        public static final String COL_SOURCE_FILE = "source_file";
        public static final String COL_NOT_AFTER = "not_after";
        public static final String COL_NOT_BEFORE = "not_before";
        public static final String COL_MODIFICATION_DATE = "file_modification_date";
        public static final String COL_DOWNLOAD_DATE = "file_download_date";
        public static final String COL_SIZE = "file_size";
        public static final ContentTableColumns INSTANCE = new ContentTableColumns();

        private ContentTableColumns() {
        }
    }
}
