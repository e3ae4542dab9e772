/*
 * Upgrade step that moves feedback out of appconfig_feedback into pending_app_states. Each source
 * row holds a JSON array that Gson parses into AppFeedback items, and every item becomes one
 * inserted row whose columns are filled by toRecord. After all rows are copied, the source table
 * is dropped.
 */
package app.dbupgrade;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.feedback.AppFeedback;

import app.sqlite.Database;
import app.sqlite.RowCursor;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FeedbackMigrator implements Upgrader {
    /**
     * Column names of the destination table; toRecord must use exactly these names so that insert
     * maps each value to its column.
     */
    private static final class PendingStateTable {
        private PendingStateTable() {
        }

        static final String TABLE = "pending_app_states";
        static final String DATA = "data";
        static final String KEY_KEY = "key_key";
        static final String MESSAGE = "message";
        static final String PACKAGE = "package";
        static final String SEVERITY = "severity";
        static final String TS = "ts";
    }

    private static final class FeedbackTable {
        private FeedbackTable() {
        }

        static final String TABLE = "appconfig_feedback";
        static final String FEEDBACK = "feedback";

        /**
         * getColumns hands this same array to every caller rather than a copy.
         */
        private static final String[] COLUMNS = { FEEDBACK };

        static String[] getColumns() {
            return COLUMNS;
        }
    }

    private static Map<String, Object> toRecord(AppFeedback feedback) {
        Map<String, Object> record = new HashMap<>();
        record.put(PendingStateTable.DATA, feedback.getData());
        record.put(PendingStateTable.KEY_KEY, feedback.getKey());
        record.put(PendingStateTable.MESSAGE, feedback.getMessage());
        record.put(PendingStateTable.PACKAGE, feedback.getPackageName());
        record.put(PendingStateTable.SEVERITY, feedback.getSeverity());
        record.put(PendingStateTable.TS, feedback.getTimestamp());

        return record;
    }

    private static void migrateFeedback(Database db) {
        Gson gson = new Gson();

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // AppFeedback objects and not generic maps.
        Type collectionType = new TypeToken<Collection<AppFeedback>>(){}.getType();
        // try-with-resources closes the cursor before the DROP. The DROP runs only if every row
        // was read and inserted; an exception skips it and leaves the table in place.
        try (RowCursor cursor = db.query(FeedbackTable.TABLE, FeedbackTable.getColumns(), null, null)) {
            while (cursor.moveToNext()) {
                // Read Feedback json
                String json = cursor.getString(cursor.getColumnIndex(FeedbackTable.FEEDBACK));
                // Decode to list
                Collection<AppFeedback> items = gson.fromJson(json, collectionType);

                // Put each AppFeedback in pending table
                for (AppFeedback item : items) {
                    db.insert(PendingStateTable.TABLE, null, toRecord(item));
                }
            }
        }

        // Drop feedback table
        db.execSql("DROP TABLE IF EXISTS " + FeedbackTable.TABLE);
    }

    /**
     * The version arguments are ignored; the step is bound only for 29→30.
     */
    @Override public void upgrade(Database db, int oldVersion, int newVersion) {
        migrateFeedback(db);
    }
}
