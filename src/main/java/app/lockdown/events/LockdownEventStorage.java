/*
 * Persists lockdown user auth events in a SQLite table and reads them back in small batches.
 * saveEvents turns each sync user detail into JSON and inserts one row per detail. getEvents
 * returns up to ten rows with the lowest ids in ascending order, and deleteEvents removes rows by
 * the ids of the events it is given, so a caller can read a batch, handle it and then delete it.
 * Database errors are logged and turned into an empty list, zero or false instead of being thrown.
 * isIdpSsoEnabled combines a directory type string with the SSO settings held by the injected
 * SsoStorage.
 */
package app.lockdown.events;

import app.lockdown.DirectoryType;
import app.lockdown.LockdownAuthEvent;
import app.lockdown.LockdownSyncUserDetails;

import app.sqlite.Database;
import app.sqlite.Queryable;
import app.sqlite.RowCursor;

import com.google.inject.Inject;

import app.database.DatabaseHelper;

import kotlin.jvm.functions.Function1;

import idpsso.SsoStorage;

import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class LockdownEventStorage {

    private final DatabaseHelper databaseHelper;
    private final SsoStorage idpSsoStorage;
    public static final Companion Companion = new Companion();
    private static final Logger logger = LoggerFactory.getLogger(LockdownEventStorage.class);
    /**
     * Passed as the LIMIT of getEvents, so one call returns at most ten rows.
     */
    private static final String QUERY_LIMIT = "10";

    @Inject
    public LockdownEventStorage(DatabaseHelper databaseHelper, SsoStorage idpSsoStorage) {
        this.databaseHelper = databaseHelper;
        this.idpSsoStorage = idpSsoStorage;
    }

    private final Database getDatabase() {
        return this.databaseHelper.getDatabase();
    }

    /**
     * Maps each event id to its decimal string in list order, matching the placeholders built in
     * deleteEvents; the list's size is used to presize the ArrayList.
     */
    private final String[] toIdArray(LinkedList<LockdownAuthEvent> list) {
        Collection ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator<LockdownAuthEvent> it = list.iterator();
        while (it.hasNext()) {
            ids.add(String.valueOf(it.next().getId()));
        }
        return (String[]) ids.toArray(new String[0]);
    }

    /**
     * Reads go through this handle, while inserts and deletes use getDatabase.
     */
    private final Queryable getReadableDatabase() {
        return this.databaseHelper.getReadableDatabase();
    }

    /**
     * True only when the IdP id, entity id and auth endpoint are all non-blank; a value made only
     * of spaces counts as blank.
     */
    private final boolean isSsoConfigured() {
        return !StringsKt.isBlank(idpSsoStorage.getIdpId()) && !StringsKt.isBlank(idpSsoStorage.getEntityId()) && !StringsKt.isBlank(idpSsoStorage.getAuthEndpoint());
    }

    /**
     * A failed insert is logged and swallowed, so saveEvents goes on with the next detail and its
     * caller is not told.
     */
    private final void insertEvent(String eventType, String eventData, String timestamp) {
        Map values = MapsKt.mapOf(TuplesKt.to(LockdownEventsTable.COLUMN_EVENT_TYPE, eventType), TuplesKt.to(LockdownEventsTable.COLUMN_EVENT_DATA, eventData), TuplesKt.to(LockdownEventsTable.COLUMN_TIMESTAMP, timestamp));
        try {
            long insertNewRowId = getDatabase().insert(LockdownEventsTable.TABLE_NAME, "", values);
            logger.debug("Lockdown auth event saved, insertNewRowId: {}", Long.valueOf(insertNewRowId));
        } catch (Exception ex) {
            logger.debug("Failed to save lockdown auth event", ex);
        }
    }

    /**
     * Returns false at once for an empty list, and also when the delete throws or removes no row;
     * true means at least one row was removed.
     */
    public boolean deleteEvents(LinkedList<LockdownAuthEvent> lockdownUserAuthEventList) {
        if (lockdownUserAuthEventList.isEmpty()) return false;
        int deletedRows = 0;
        // For events with ids 4 and 9 this gives {"4","9"}, the where clause becomes "_id IN
        // (?,?)" and the two strings are bound to it, so ids never enter the SQL text directly.
        String[] idFilter = toIdArray(lockdownUserAuthEventList);
        // One "?" placeholder per id.
        String where = "_id IN (" + ArraysKt.joinToString(idFilter, ",", "", "", -1, "...", (Function1<String, CharSequence>) it -> "?") + ")";
        try {
            int deletedCount = getDatabase().delete(LockdownEventsTable.TABLE_NAME, where, idFilter);
            logger.debug("Delete user auth events data - deletedRows: {}", Integer.valueOf(deletedCount));
            deletedRows = deletedCount;
        } catch (Exception ex) {
            logger.debug("Failed to delete synced data from storage");
        }
        return deletedRows > 0;
    }

    /**
     * Reads distinct rows ordered by _id ascending and capped by QUERY_LIMIT, so repeated calls
     * keep returning the oldest rows until deleteEvents removes them. Columns are looked up by
     * name, so the projection order does not matter. If reading throws, the rows already added are
     * still returned.
     */
    public LinkedList<LockdownAuthEvent> getEvents() {
        LinkedList<LockdownAuthEvent> events = new LinkedList<>();
        try {
            RowCursor cursor = getReadableDatabase().queryDistinct(LockdownEventsTable.TABLE_NAME, true, LockdownEventsTable.INSTANCE.getProjection(), null, null,
                null, null, LockdownEventsTable.ORDER_BY_ID_ASC, QUERY_LIMIT);
            while (cursor.moveToNext()) {
                int eventId = cursor.getInt(cursor.getColumnIndex("_id")).intValue();
                String eventType = cursor.getString(cursor.getColumnIndex(LockdownEventsTable.COLUMN_EVENT_TYPE));
                String eventData = cursor.getString(cursor.getColumnIndex(LockdownEventsTable.COLUMN_EVENT_DATA));
                long timestamp = cursor.getLong(cursor.getColumnIndex(LockdownEventsTable.COLUMN_TIMESTAMP));
                events.add(new LockdownAuthEvent(eventId, eventType, eventData, timestamp));
            }
            cursor.close();
        } catch (Exception ex) {
            logger.debug("Failed to get user auth events from storage", ex);
        }
        return events;
    }

    /**
     * Runs COUNT_QUERY and reads the first column of the first row; zero is returned when there is
     * no row or the query fails.
     */
    public int getEventCount() {
        int count = 0;
        try {
            RowCursor query = getReadableDatabase().rawQuery(LockdownEventsTable.COUNT_QUERY);
            RowCursor cursor = query;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ex) {
            logger.debug("Failed to get user auth event records count from storage", ex);
        }
        return count;
    }

    public boolean hasEvents() {
        return getEventCount() > 0;
    }

    /**
     * Each detail is serialized with LockdownEventJson.toEventJson and stored with its own event
     * type and timestamp; an empty list inserts nothing.
     */
    public void saveEvents(LinkedList<LockdownSyncUserDetails> lockdownSyncUserDetailsList) {
        logger.debug("Save lockdown user event data called");
        if (lockdownSyncUserDetailsList.isEmpty() != true) {
            for (LockdownSyncUserDetails lockdownSyncUserDetails : lockdownSyncUserDetailsList) {
                String eventJson = LockdownEventJson.INSTANCE.toEventJson(lockdownSyncUserDetails);
                insertEvent(lockdownSyncUserDetails.getEventType(), eventJson, lockdownSyncUserDetails.getTimestamp());
            }
        }
    }

    /**
     * A null type, or one for which StringsKt.toIntOrNull returns null, gives false. Otherwise this needs both
     * the matching DirectoryType constant and configured SSO settings.
     */
    public boolean isIdpSsoEnabled(String directoryType) {
        DirectoryType directoryType2;
        Integer intOrNull;
        if (directoryType != null && (intOrNull = StringsKt.toIntOrNull(directoryType)) != null) {
            directoryType2 = DirectoryType.Companion.fromValue(intOrNull.intValue());
        } else {
            directoryType2 = null;
        }
        // Because && short-circuits, the SSO settings are read only when the type maps to the
        // constant compared here.
        return directoryType2 == DirectoryType.SOTI_IDP && isSsoConfigured();
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Table and column names used by the queries above. COUNT_QUERY and PROJECTION repeat the
     * literal names instead of using the constants, so a rename must change both.
     */
    private static final class LockdownEventsTable {
        public static final String COLUMN_EVENT_DATA = "event_data";
        public static final String COLUMN_EVENT_TYPE = "event_type";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_TIMESTAMP = "timestamp";
        public static final String COUNT_QUERY = "SELECT COUNT(*) FROM lockdown_user_auth_events";
        public static final LockdownEventsTable INSTANCE = new LockdownEventsTable();
        private static final String[] PROJECTION = {"_id", "event_type", "event_data", "timestamp"};
        public static final String ORDER_BY_ID_ASC = "_id ASC";
        public static final String TABLE_NAME = "lockdown_user_auth_events";

        private LockdownEventsTable() {
        }

        public final String[] getProjection() {
            return PROJECTION;
        }
    }

}
