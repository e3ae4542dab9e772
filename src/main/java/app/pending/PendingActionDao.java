/*
 * Persists pending actions in a single database table and rebuilds them on load, leaving the
 * bundle encoding to subclasses through isValidBundle, serializeBundle and deserializeBundle. save
 * assigns an id when needed and writes with insert-or-replace, so saving an action again updates
 * its stored row. Both load methods pass each cursor row through toPendingAction. That method
 * skips rows whose bundle fails validation or whose type name no longer matches a
 * PendingActionType. Delete and update methods address rows by id or by type name and only log
 * what they touched.
 */
package app.pending;

import com.google.common.base.Optional;

import app.database.DatabaseHelper;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.sqlite.Database;
import app.sqlite.Queryable;
import app.sqlite.RowCursor;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PendingActionDao {
    static final String TABLE_NAME = "pending_actions";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_TYPE = "type";
    static final String COLUMN_TITLE = "title";
    static final String COLUMN_DESCRIPTION = "description";
    static final String COLUMN_MESSAGE_DESTINATION = "message_destination";
    static final String COLUMN_MESSAGE_ACTION = "message_action";
    static final String COLUMN_BUNDLE = "bundle";
    static final String COLUMN_PRIORITY = "priority";

    private static final Logger logger = LoggerFactory.getLogger(PendingActionDao.class);
    /**
     * Projection used by loadByType; toPendingAction reads each of these columns by name, so a
     * column it starts reading must also be added here.
     */
    private static final String[] COLUMN_NAMES = {
            COLUMN_ID,
            COLUMN_TYPE,
            COLUMN_TITLE,
            COLUMN_DESCRIPTION,
            COLUMN_MESSAGE_DESTINATION,
            COLUMN_MESSAGE_ACTION,
            COLUMN_BUNDLE,
            COLUMN_PRIORITY
    };

    private final DatabaseHelper databaseProvider;

    public PendingActionDao(DatabaseHelper databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    /**
     * Returns absent instead of throwing, so one bad row is skipped rather than aborting the whole
     * load. The bundle is checked before anything else because deserializeBundle expects a valid
     * string.
     */
    private Optional<PendingAction> toPendingAction(RowCursor cursor) {
        // raw bundle data
        String strBundle = cursor.getString(cursor.getColumnIndex(COLUMN_BUNDLE));

        if(!isValidBundle(strBundle)) {
            logger.debug("Malformed bundle data!");
            return Optional.absent();
        }

        // parse row data
        String type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
        // The type column holds the enum name written by save; a row whose name is not a current
        // constant, for example after a constant is renamed, is dropped here.
        final Optional<PendingActionType> pendingActionType = PendingActionType.forName(type);
        if (!pendingActionType.isPresent()) {
            logger.debug("Unsupported pending action type: {}", type);
            return Optional.absent();
        }
        String destinationName = cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_DESTINATION));
        String actionSet = cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_ACTION));
        String title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
        String description = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
        int priority = cursor.getInt(cursor.getColumnIndex(COLUMN_PRIORITY));

        MessageBundle bundle = deserializeBundle(strBundle);
        Message2 message = new Message2(destinationName, actionSet, bundle);
        PendingAction pendingAction = new PendingAction(pendingActionType.get(), title, description, message);

        // A stored priority is applied only when it differs from the type default. For example, an
        // ESIM_ENABLE row stored with 3 instead of 25 comes back with priority 3.
        if(priority != pendingActionType.get().getPriority()) {
            pendingAction.modifyPriority(priority);
        }

        // The row id is copied back so later delete or update calls by id reach this row.
        pendingAction.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));

        return Optional.of(pendingAction);
    }

    public void delete(PendingAction pendingAction) {
        logger.debug("Delete pending action: {}", pendingAction);
        deleteById(pendingAction.getId());
        logger.debug("Pending action was deleted");
    }

    public void deleteAll() {
        logger.debug("Delete all pending actions");
        // Null selection and arguments delete every row of the table; the returned count is only
        // logged.
        int rows = databaseProvider.getDatabase().delete(TABLE_NAME, null, null);
        logger.debug("{} pending actions were deleted", rows);
    }

    public void deleteById(String id) {
        logger.debug("Delete pending action {}", id);
        databaseProvider.getDatabase().delete(TABLE_NAME, "_id = ?", new String[]{id});
        logger.debug("Pending action {} was deleted", id);
    }

    public void deleteByType(PendingActionType type) {
        logger.debug("Delete pending action of type {}", type);
        // Matches against the enum name, the same form save writes into the type column.
        databaseProvider.getDatabase().delete(TABLE_NAME, "type like ?", new String[]{type.name()});
        logger.debug("Pending action of type {} was deleted", type);
    }

    List<PendingAction> loadByType(PendingActionType type) {
        final Queryable db = databaseProvider.getDatabase();
        final List<PendingAction> list = new ArrayList<>();

        final RowCursor cursor = db.queryGrouped(TABLE_NAME, COLUMN_NAMES, "type=?", new String[] { type.name() }, null, null, COLUMN_PRIORITY);

        // A null cursor yields an empty list, and the finally block closes the cursor even if
        // converting a row throws.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    final Optional<PendingAction> pendingAction = toPendingAction(cursor);
                    if (pendingAction.isPresent()) {
                        list.add(pendingAction.get());
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return list;
    }

    public List<PendingAction> getAll() {
        Queryable db = databaseProvider.getDatabase();
        List<PendingAction> list = new ArrayList<>();

        // A null projection asks for all columns; toPendingAction finds columns by name, so extra
        // columns do no harm.
        RowCursor cursor = db.queryGrouped(TABLE_NAME, null, null, null, null, null, COLUMN_PRIORITY);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Optional<PendingAction> o = toPendingAction(cursor);
                    if (o.isPresent()) {
                        list.add(o.get());
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Writes the raw string only if the subclass accepts it, so this update can never cause a
     * later load to drop the row. An invalid string leaves the row unchanged and logs 0 rows.
     */
    public void updateBundle(String id, String strBundle) {
        logger.debug("Modify action bundle of pending action {}", id);

        int rowsUpdated = 0;
        if(isValidBundle(strBundle)) {
            Database db = databaseProvider.getDatabase();
            Map<String, Object> values = new HashMap<>();
            values.put(COLUMN_BUNDLE, strBundle);
            rowsUpdated = db.update(TABLE_NAME, values, "_id=?", new String[]{id});
        } else {
            logger.error("Bundle value is invalid, no values updated");
        }

        logger.debug("Action bundle of pending action was modified in {} rows", rowsUpdated);
    }

    /**
     * Unlike updateBundle, the description is written without any check, and an unknown id updates
     * zero rows.
     */
    public void updateDescription(String id, String description) {
        logger.debug("Modify description of pending action {}", id);

        Database db = databaseProvider.getDatabase();
        Map<String, Object> values = new HashMap<>();
        values.put(COLUMN_DESCRIPTION, description);

        int rowsUpdated = db.update(TABLE_NAME, values, "_id=?", new String[]{id});

        logger.debug("Description of pending action was modified in {} rows", rowsUpdated);
    }

    public void save(PendingAction pendingAction) {
        Map<String, Object> values = new HashMap<>();
        values.put(COLUMN_TYPE, pendingAction.getType().name());
        values.put(COLUMN_TITLE, pendingAction.getTitle());
        values.put(COLUMN_DESCRIPTION, pendingAction.getDescription());
        values.put(COLUMN_MESSAGE_DESTINATION, pendingAction.getMessage().getDestination());
        values.put(COLUMN_MESSAGE_ACTION, pendingAction.getMessage().getAction());
        values.put(COLUMN_PRIORITY, pendingAction.getPriority());

        // A null or empty id gets a random UUID. This mutates the caller's action, so the caller
        // can later delete or update by that id.
        if(StringUtils.isNullOrEmpty(pendingAction.getId())) {
            pendingAction.setId(UUID.randomUUID().toString());
        }

        // The id must be assigned before this put, or a new action would be written with a null
        // id.
        values.put(COLUMN_ID, pendingAction.getId());
        // The extras go through the subclass serializer; toPendingAction reverses this with
        // deserializeBundle.
        values.put(COLUMN_BUNDLE, serializeBundle(pendingAction.getMessage().getExtras()));

        // Insert-or-replace lets save handle both new and already stored actions: a row that
        // conflicts on its key is replaced rather than rejected.
        databaseProvider.getDatabase().insertOrReplace(TABLE_NAME, "", values);
    }

    /**
     * Must accept every string serializeBundle produces, or saved actions would be skipped on the
     * next load.
     */
    abstract boolean isValidBundle(String bundle);

    abstract String serializeBundle(MessageBundle bundle);

    abstract MessageBundle deserializeBundle(String bundle);
}
