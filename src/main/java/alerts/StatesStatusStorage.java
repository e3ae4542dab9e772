/*
 * Persists one integer status code per state id in the states_status table. setStatus writes the
 * code of a StateStatus, getStatus maps a stored code back through StateStatus.fromCode, and
 * clearStatuses deletes all rows. A missing row or an unrecognised code both come back as null.
 */
package alerts;

import app.database.DatabaseHelper;
import app.sqlite.RowCursor;

import com.google.inject.Inject;

import java.util.Map;

/**
 * Persists the status of each state in the database, keyed by state id.
 */
public final class StatesStatusStorage {

  private static final String STATUS_TABLE = "states_status";
  private static final String ID_COLUMN = "id";
  private static final String STATUS_COLUMN = "status";

  private final DatabaseHelper databaseHelper;

  @Inject
  public StatesStatusStorage(final DatabaseHelper databaseHelper) {
    this.databaseHelper = databaseHelper;
  }

  public void clearStatuses() {
    var db = this.databaseHelper.getDatabase();
    // A null where clause deletes every row of the table.
    db.delete(STATUS_TABLE, null, null);
  }

  public StateStatus getStatus(final String stateId) {
    var db = this.databaseHelper.getDatabase();
    String[] columns = {STATUS_COLUMN};
    String selection = ID_COLUMN + " = ?";
    String[] selectionArgs = {stateId};
    StateStatus status = null;

    try (RowCursor cursor = db.query(STATUS_TABLE, columns, selection, selectionArgs)) {
      // Only the first matching row is read; with no row the status stays null.
      if (cursor.moveToFirst()) {
        int statusCode = cursor.getInt(cursor.getColumnIndex(STATUS_COLUMN));
        // An unknown code maps to null, which StatesProcessor treats as different from any status.
        status = StateStatus.fromCode(statusCode);
      }
    }

    return status;
  }

  public void setStatus(final String stateId, final StateStatus status) {
    var db = this.databaseHelper.getDatabase();
    // Map.of rejects null keys and values, so a null stateId throws NullPointerException here,
    // while a null status already fails at getCode.
    Map<String, Object> values = Map.of(
      ID_COLUMN, stateId,
      STATUS_COLUMN, status.getCode()
    );
    db.replace(STATUS_TABLE, null, values);
  }

  public static final Companion Companion = new Companion();

  public static final class Companion {
    private Companion() {}
  }
}
