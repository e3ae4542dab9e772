/*
 * Keeps string blobs keyed by label in the records table through the helper's database. saveRecord
 * looks for a row with that _id and updates it, otherwise inserts; getRecordBlob reads the blob
 * column of the first match or returns null; deleteRecord removes matching rows. The read and save
 * paths close their cursor whether or not the body throws.
 */
package app.script;

import com.google.inject.Inject;

import java.util.Map;

import app.sqlite.Database;
import app.sqlite.RowCursor;
import app.database.DatabaseHelper;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RecordStore {
    private final DatabaseHelper databaseHelper;

    @Inject
    public RecordStore(DatabaseHelper databaseHelper) {
        Intrinsics.checkNotNullParameter(databaseHelper, "databaseHelper");
        this.databaseHelper = databaseHelper;
    }

    // Returns true when a record with the given label was removed.
    public final boolean deleteRecord(String label) {
        int rowsDeleted;
        Intrinsics.checkNotNullParameter(label, "label");
        Database db = this.databaseHelper.getDatabase();
        // Rows match on _id equal to the label, the same key getRecordBlob receives as
        // configurationId.
        rowsDeleted = db.delete(RECORDS_TABLE, "_id=?", new String[]{ label});
        return rowsDeleted > 0;
    }

    public final String getRecordBlob(String configurationId) {
        Intrinsics.checkNotNullParameter(configurationId, "configurationId");
        String string;
        RowCursor cursor = this.databaseHelper.getDatabase().query(RECORDS_TABLE, null, "_id=?", new String[]{configurationId});
        try {
            // With no matching row moveToFirst returns false and the result is null; only the
            // first row is read.
            string = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(BLOB_COLUMN)) : null;
        } catch (Throwable th) {
            // closeFinally closes the cursor and attaches any close failure to the original
            // throwable, which is then rethrown.
            CloseableKt.closeFinally(cursor, th);
            throw th;
        }
        CloseableKt.closeFinally(cursor, null);
        return string;
    }


    public final void saveRecord(String label, String recordBlob) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(recordBlob, "recordBlob");
        Map recordValues = MapsKt.mapOf(TuplesKt.to(ID_COLUMN, label), TuplesKt.to(BLOB_COLUMN, recordBlob));
        Database db = this.databaseHelper.getDatabase();
        Intrinsics.checkNotNullExpressionValue(db, "getDatabase(...)");
        RowCursor cursor = db.query(RECORDS_TABLE, null, "_id=?", new String[]{label});
        try {
            // A count above zero means the label already exists, so its row is updated in place
            // instead of a second row being inserted.
            if (cursor.getCount() > 0) {
                db.update(RECORDS_TABLE, recordValues, "_id=?", new String[]{label});
              } else {
                db.insert(RECORDS_TABLE, null, recordValues);
            }
        } catch (Throwable th) {
            CloseableKt.closeFinally(cursor, th);
            throw th;
        }
        CloseableKt.closeFinally(cursor, null);
    }

    public static final Companion Companion = new Companion(null);
    public static final String RECORDS_TABLE = "records";
    public static final String ID_COLUMN = "_id";
    public static final String BLOB_COLUMN = "blob";

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion(){
        };
    }
}
