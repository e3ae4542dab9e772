/*
 * Reads and writes rows of the stored_custom_data table, where a value is found by its key
 * together with a build type. Reads return null when no row matches, and writes report whether the
 * insert succeeded.
 */
package app.customdata;

import com.google.inject.Inject;

import app.sqlite.RowCursor;
import app.database.DatabaseHelper;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class StoredCustomDataStorage {
    public static final Companion Companion = new Companion();
    private static final String TABLE_NAME = "stored_custom_data";
    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_BUILD_TYPE = "build_type";
    private static final String COLUMN_VALUE = "value";
    private final DatabaseHelper dbHelper;

    @Inject
    public StoredCustomDataStorage(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public final String getStoredValue(String key, String buildType) {
        RowCursor cursor = this.dbHelper.getDatabase().query(TABLE_NAME, new String[]{COLUMN_VALUE}, "key = ? AND build_type = ?", new String[]{key, buildType});
        try {
            // Only the first matching row is read, and the query sets no order.
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
            }
            return null;
        } finally {
            // Closed in finally so the cursor is released on both the return and the error paths.
            cursor.close();
        }
    }

    public final boolean storeValue(String key, String buildType, String value) {
        // Returns false only when insert returns -1.
        return this.dbHelper.getDatabase().insert(TABLE_NAME, null, MapsKt.mapOf(TuplesKt.to(COLUMN_KEY, key), TuplesKt.to(COLUMN_BUILD_TYPE, buildType), TuplesKt.to(COLUMN_VALUE, value))) != -1;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
