/*
 * Persists geofence alerts that could not be delivered in the pending_geofence_alerts table and
 * reads them back. addAlert flattens an alert into a column map, getPendingAlerts rebuilds every
 * stored row through fromCursor, and removeAlert deletes by timestamp once an alert has been
 * delivered. Writes go through getDatabase(), but getPendingAlerts asks the helper directly, so
 * overriding getDatabase affects only inserts and deletes.
 */
package geofence;

import static app.util2.Preconditions2.checkNotNullWithMessage;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.sqlite.Database;
import app.sqlite.Queryable;
import app.sqlite.RowCursor;
import comm.messages.LogEventType;
import app.database.DatabaseHelper;

public class GeofenceAlertStore {
    private static final Logger LOGGER = LoggerFactory.getLogger(GeofenceAlertStore.class);

    private final DatabaseHelper database;

    @Inject
    public GeofenceAlertStore(final DatabaseHelper database) {
        this.database = database;
    }

    /**
     * Looks each column up by name, so it does not depend on column order in the query. The event
     * is stored as its int code and restored with LogEventType.fromInt.
     */
    private static GeofenceAlert fromCursor(final RowCursor cursor) {
        final long time = cursor.getLong(cursor.getColumnIndex(AlertColumns.COLUMN_TIME));
        final LogEventType event = LogEventType.fromInt(cursor.getInt(cursor.getColumnIndex(AlertColumns.COLUMN_EVENT)));
        final int fenceId = cursor.getInt(cursor.getColumnIndex(AlertColumns.COLUMN_FENCE_ID));
        final double latitude = cursor.getDouble(cursor.getColumnIndex(AlertColumns.COLUMN_LATITUDE));
        final double longitude = cursor.getDouble(cursor.getColumnIndex(AlertColumns.COLUMN_LONGITUDE));
        final String timeZone = cursor.getString(cursor.getColumnIndex(AlertColumns.COLUMN_TZ));

        return new GeofenceAlert(time, event, fenceId, latitude, longitude, timeZone);
    }

    private static Map<String, Object> toContentValues(final GeofenceAlert data) {
        final Map<String, Object> values = new HashMap<>();
        // The map holds six entries, and COLUMN_ID is never set here.
        values.put(AlertColumns.COLUMN_TIME, data.getTimestamp());
        values.put(AlertColumns.COLUMN_EVENT, data.getEvent().toInt());
        values.put(AlertColumns.COLUMN_FENCE_ID, data.getFenceId());
        values.put(AlertColumns.COLUMN_LATITUDE, data.getLatitude());
        values.put(AlertColumns.COLUMN_LONGITUDE, data.getLongitude());
        values.put(AlertColumns.COLUMN_TZ, data.getTimeZone());
        return values;
    }

    /**
     * Rows are matched on the time column only, so every stored alert with the same millisecond
     * timestamp is removed, not just this one.
     */
    public void removeAlert(final GeofenceAlert data) {
        checkNotNullWithMessage(data, "data parameter can't be null.");

        LOGGER.debug("Call - {}", data.toString());
        getDatabase().delete(AlertColumns.TABLE_NAME,
                AlertColumns.COLUMN_TIME + " = ?",
                new String[]{String.valueOf(data.getTimestamp())});
        LOGGER.debug("Call - end");
    }

    public List<GeofenceAlert> getPendingAlerts() {
        final Queryable db = this.database.getDatabase();
        final List<GeofenceAlert> result = new ArrayList<>();

        final RowCursor cursor = db.queryGrouped(
                AlertColumns.TABLE_NAME,
                AlertColumns.getAllColumns(),
                null,
                null,
                null,
                null,
                AlertColumns.COLUMN_ID);

        // A null cursor or an empty table gives an empty list, never null. The finally block
        // closes the cursor even if fromCursor throws.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    protected Database getDatabase() {
        return this.database.getDatabase();
    }

    /**
     * Null alerts are rejected before anything is logged or written.
     */
    public void addAlert(final GeofenceAlert data) {
        checkNotNullWithMessage(data, "data parameter can't be null.");
        LOGGER.debug("Call - {}", data.toString());
        getDatabase().insertOrReplace(
                AlertColumns.TABLE_NAME,
                CommonConstants.EMPTY,
                toContentValues(data));
        LOGGER.debug("Call - end");
    }

    /**
     * Table and column names shared by the reader and the writer, so renaming a column here
     * changes both paths together.
     */
    public static final class AlertColumns {
        static final String TABLE_NAME = "pending_geofence_alerts";

        static final String COLUMN_ID = "_id";
        static final String COLUMN_TIME = "time";
        static final String COLUMN_EVENT = "event";
        static final String COLUMN_FENCE_ID = "fenceId";
        static final String COLUMN_LATITUDE = "latitude";
        static final String COLUMN_LONGITUDE = "longitude";
        static final String COLUMN_TZ = "TZ";

        private static final String[] ALL_COLUMNS = {
                COLUMN_ID,
                COLUMN_TIME,
                COLUMN_EVENT,
                COLUMN_FENCE_ID,
                COLUMN_LATITUDE,
                COLUMN_LONGITUDE,
                COLUMN_TZ
        };

        private AlertColumns() { }

        /**
         * Returns the shared array itself rather than a copy, so callers must not modify it.
         */
        static String[] getAllColumns() {
            return ALL_COLUMNS;
        }
    }
}
