/*
 * SQLite-backed queue of feedback records waiting to be sent, held in a single table. Each record
 * goes in as one row. All rows are read back at once, keyed by their integer row id and sorted by
 * it, and rows are removed one id at a time or all together. The nested contract class holds the
 * table and column names that every query here uses.
 */
package app.feedback;

import android.util.ArrayMap;

import app.sqlite.RowCursor;
import app.sqlite.Queryable;
import app.sqlite.Database;

import app.database.DatabaseHelper;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

public class AppFeedbackStore {
    private final DatabaseHelper dbHelperProvider;

    @Inject
    public AppFeedbackStore(DatabaseHelper dbHelperProvider) {
        this.dbHelperProvider = dbHelperProvider;
    }

    /**
     * Columns are looked up by name, so their order in the projection does not matter; the cursor
     * must already be positioned on a row.
     */
    private static AppFeedback cursorToFeedback(RowCursor cursor) {
        return new AppFeedback(
                cursor.getLong(cursor.getColumnIndex(AppStatesContract.COLUMN_TS)),
                cursor.getString(cursor.getColumnIndex(AppStatesContract.COLUMN_KEY)),
                cursor.getInt(cursor.getColumnIndex(AppStatesContract.COLUMN_SEVERITY)),
                cursor.getString(cursor.getColumnIndex(AppStatesContract.COLUMN_MESSAGE)),
                cursor.getString(cursor.getColumnIndex(AppStatesContract.COLUMN_DATA)),
                cursor.getString(cursor.getColumnIndex(AppStatesContract.COLUMN_PACKAGE)));
    }

    /**
     * The id column is not set here, so the row id never comes from the record itself.
     */
    private static Map<String, Object> toContentValues(AppFeedback feedback) {
        Map<String, Object> values = new HashMap<>();
        values.put(AppStatesContract.COLUMN_DATA, feedback.getData());
        values.put(AppStatesContract.COLUMN_KEY, feedback.getKey());
        values.put(AppStatesContract.COLUMN_MESSAGE, feedback.getMessage());
        values.put(AppStatesContract.COLUMN_PACKAGE, feedback.getPackageName());
        values.put(AppStatesContract.COLUMN_SEVERITY, feedback.getSeverity());
        values.put(AppStatesContract.COLUMN_TS, feedback.getTimestamp());
        return values;
    }

    private Database getDatabase() {
        return dbHelperProvider.getDatabase();
    }

    /**
     * The id is bound to the placeholder as a string; an id with no matching row deletes nothing.
     */
    public void deleteById(int entryId) {
        getDatabase().delete(AppStatesContract.TABLE_NAME,
                AppStatesContract.COLUMN_ID + " = ?",
                new String[]{Integer.toString(entryId)});
    }

    public ArrayMap<Integer, AppFeedback> loadAll() {
        final Queryable database = dbHelperProvider.getDatabase();
        final ArrayMap<Integer, AppFeedback> feedback = new ArrayMap<>();
        // Rows are sorted by the id column, and try-with-resources closes the cursor even if
        // reading a row throws.
        try (RowCursor cursor = database.queryGrouped(AppStatesContract.TABLE_NAME,
                AppStatesContract.getAllColumns(),
                null, null, null, null,
                AppStatesContract.COLUMN_ID)) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(AppStatesContract.COLUMN_ID));
                // Keys are the row ids that the reporter later passes to deleteById after a
                // successful send.
                feedback.put(id, cursorToFeedback(cursor));
            }
        }
        return feedback;
    }

    public void insert(AppFeedback feedback) {
        // Each call adds the record as a row; this code does not merge identical records.
        getDatabase().insertOrReplace(AppStatesContract.TABLE_NAME,
                "", toContentValues(feedback));
    }

    /**
     * A null where clause and null arguments remove every row in the table.
     */
    public void deleteAll() {
        getDatabase().delete(AppStatesContract.TABLE_NAME, null, null);
    }

    private static final class AppStatesContract {
        static final String TABLE_NAME = "pending_app_states";

        static final String COLUMN_ID = "_id";
        static final String COLUMN_DATA = "data";
        static final String COLUMN_KEY = "key_key";
        static final String COLUMN_MESSAGE = "message";
        static final String COLUMN_PACKAGE = "package";
        static final String COLUMN_SEVERITY = "severity";
        static final String COLUMN_TS = "ts";

        /**
         * getAllColumns returns this array itself, not a copy, so callers must not modify it.
         */
        private static final String[] ALL_COLUMNS = {
                COLUMN_ID,
                COLUMN_DATA,
                COLUMN_KEY,
                COLUMN_MESSAGE,
                COLUMN_PACKAGE,
                COLUMN_SEVERITY,
                COLUMN_TS,
        };

        static String[] getAllColumns() {
            return ALL_COLUMNS;
        }
    }
}
