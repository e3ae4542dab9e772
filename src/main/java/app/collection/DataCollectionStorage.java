/*
 * Persists collected records in the data_collection table, keyed by item id and rule id and
 * stamped with the clock time at insert. Pruning first queries the count, minimum and maximum
 * create time for a record's item and rule. It then deletes rows older than the midpoint of that
 * span, either unconditionally or once the row count exceeds a limit derived from the retention
 * time. On read, records of data-collection items are re-encoded from a stored string into the
 * numeric type named by the item's PT setting, while other items are returned as stored. Insert,
 * read and delete-by-timestamp are synchronized on the instance.
 */
package app.collection;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import agent.storage.Closeables;
import app.database.DatabaseHelper;
import app.schedule.SystemClock2;
import app.serial.SerialBuffer;
import app.settings.SettingsStorage;
import app.sqlite.RowCursor;
import app.telemetry.CollectedDataRecord;
import app.telemetry.CollectorDispatcher;
import app.util2.KeyValueStore;
import app.util2.ParseUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataCollectionStorage {

    private static final Logger LOG = LoggerFactory.getLogger(DataCollectionStorage.class);

    /**
     * Halving factor for the midpoint cutoff used when pruning.
     */
    private static final long DIVISOR = 2;
    private final DatabaseHelper database;
    private final SystemClock2 clock;
    private final SettingsStorage settingsStore;


    @Inject
    public DataCollectionStorage(DatabaseHelper database, SystemClock2 clock, SettingsStorage storage) {
        this.database = database;
        this.clock = clock;
        this.settingsStore = storage;
    }

    /**
     * Rebuilds a payload whose first 8 bytes are a timestamp followed by a string value. The
     * timestamp bytes are copied, then the string is parsed and written as a long, int or float.
     * For any other type, a buffer over the original payload bytes is returned.
     */
    private static SerialBuffer decodePayload(CollectionType type, byte[] payload) {
        SerialBuffer buffer = new SerialBuffer(false, payload, 8, payload.length - 8);
        String value = null;
        try {
            // If reading fails, the error is logged and value stays null.
            value = buffer.readString();
        } catch (IOException e) {
            LOG.warn("Failed to parse acme buffer as String, [{}]", payload, e);
        }

        SerialBuffer result = new SerialBuffer();
        try {
            result.writeBytesRange(payload, 0, 8);
        } catch (IOException e) {
            LOG.warn("Failed to write timestamp, [{}]", payload, e);
        }

        // Numbers are written big-endian. The buffer's previous byte order is restored afterwards,
        // and in the default case it is applied to the replacement buffer.
        boolean originalMutualFlag = result.isLittleEndian();
        result.setLittleEndian(false);
        switch (type) {
            case COLLECTION_TYPE_BIGINT:
                writeLong(value, result);
                break;
            case COLLECTION_TYPE_INT:
                writeInt(value, result);
                break;
            case COLLECTION_TYPE_FLOAT:
                writeFloat(value, result);
                break;
            default:
                result = new SerialBuffer(payload);
                break;
        }

        result.setLittleEndian(originalMutualFlag);
        return result;
    }

    /**
     * Aggregate query over one item and rule; callers read the count from column 0, the minimum
     * create time from 1 and the maximum from 2.
     */
    private RowCursor queryTimeRange(CollectedDataRecord item) {
        return database.getDatabase().queryRows(Columns.TABLE_NAME,
                new String[]{
                        "count(*)",
                        "min(" + Columns.CREATE_TIME + ")",
                        "max(" + Columns.CREATE_TIME + ")"
                },
                Columns.ITEM_RULE_SELECTION,
                new String[]{
                        String.valueOf(item.getItemId()),
                        String.valueOf(item.getRuleId())
                }
        );
    }

    /**
     * Returns all rows for the key ordered by create time. With appendTimestamp, each payload is
     * decoded as defaultType and tagged with it; otherwise the stored type and raw bytes are used.
     */
    private List<CollectedDataRecord> readItems(ItemRuleKey key, CollectionType defaultType, boolean appendTimestamp) {
        RowCursor cursor = database.getDatabase().queryAll(Columns.TABLE_NAME, Columns.getColumns(),
                Columns.ITEM_RULE_SELECTION,
                new String[]{
                        String.valueOf(key.getItemId()),
                        String.valueOf(key.getRuleId())
                },
                null,
                null,
                Columns.CREATE_TIME,
                null
        );

        List<CollectedDataRecord> result = new LinkedList<>();
        try {
            while (cursor.moveToNext()) {
                // The stored type id is resolved for every row, even when it is not used, so an
                // unknown id throws IllegalStateException in either mode.
                CollectionType type = CollectionType.fromId(cursor.getInt(cursor.getColumnIndex(Columns.ITEM_TYPE)));
                byte[] value = cursor.getBlob(cursor.getColumnIndex(Columns.PAYLOAD));

                if (appendTimestamp) {
                    CollectedDataRecord item = new CollectedDataRecord(key.getItemId(), key.getRuleId(), defaultType,
                            decodePayload(defaultType, value));
                    result.add(item);
                } else {
                    result.add(new CollectedDataRecord(key.getItemId(), key.getRuleId(), type, new SerialBuffer(value)));
                }
            }
        } finally {
            // Closed in finally so that a failure while decoding rows does not leave the cursor
            // open.
            Closeables.closeIfOpen(cursor);
        }

        return result;
    }

    private Map<String, Object> toContentValues(CollectedDataRecord item) {
        Map<String, Object> map = new HashMap<>();

        // Create time comes from the clock at insert, not from the timestamp inside the payload;
        // pruning relies on this column.
        map.put(Columns.CREATE_TIME, clock.now());
        map.put(Columns.ITEM_ID, item.getItemId());
        map.put(Columns.ITEM_TYPE, item.getType().id());
        map.put(Columns.RULE_ID, item.getRuleId());
        map.put(Columns.PAYLOAD, item.getData().toByteArray());

        return map;
    }

    /**
     * Unparsable values are logged and written as 0, so the record still carries a value of that
     * type.
     */
    private static void writeFloat(String value, SerialBuffer buffer) {
        Optional<Float> floatVal = ParseUtils.parseFloat(value);

        if (floatVal.isPresent()) {
            buffer.writeFloat(floatVal.get());
        } else {
            LOG.warn("Failed to collect data [{}] as float", value);
            buffer.writeFloat(0);
        }

    }

    private static void writeInt(String value, SerialBuffer buffer) {
        Optional<Integer> intVal = ParseUtils.parseInt(value);

        if (intVal.isPresent()) {
            buffer.writeCount(intVal.get());
        } else {
            LOG.warn("Failed to collect data [{}] as integer", value);
            buffer.writeCount(0);
        }
    }

    private static void writeLong(String value, SerialBuffer buffer) {
        Optional<Long> longVal = ParseUtils.parseLong(value);

        if (longVal.isPresent()) {
            buffer.writeLong(longVal.get());
        } else {
            LOG.warn("Failed to collect data [{}] as long", value);
            buffer.writeLong(0);
        }
    }

    /**
     * Deletes rows created before the midpoint of start and end, using integer division. For
     * example, start 1000 and end 2000 give a cutoff of 1500, while start 1000 and end 1001 give
     * 1000, which deletes nothing because no row is older than the minimum.
     */
    private void deleteUpToMidpoint(int deleteItemId, int deleteRuleId, long start, long end) {

        long diff = end - start;
        long return_val = start + (diff / DIVISOR);

        deleteOlderThan(deleteItemId, deleteRuleId, return_val);
    }

    private void deleteRange(CollectedDataRecord item, long min, long max) {
        deleteUpToMidpoint(item.getItemId(), item.getRuleId(), min, max);
    }

    /**
     * Deletes the older half of the stored time span for the record's item and rule, however many
     * rows exist.
     */
    public void deleteRangeForItem(CollectedDataRecord item) {
        RowCursor cursor = null;
        // Left at 0 if the aggregate row cannot be moved to, which gives a cutoff of 0.
        long min = 0;
        long max = 0;

        try {
            // Populate the min and max
            cursor = queryTimeRange(item);
            if (cursor.moveToFirst()) {
                min = cursor.getLong(1);
                max = cursor.getLong(2);
            }

            deleteRange(item, min, max);
        } finally {
            Closeables.closeIfOpen(cursor);
        }
    }

    public void deleteOldRecords(CollectedDataRecord item, long retentionTime) {
        long count = 0;
        long min = 0;
        long max = 0;

        // The row limit is the retention time divided by the buffer's limit. For example,
        // retention 1000 and limit 10 allow 100 rows before the older half is deleted. A limit of
        // 0 makes this long division throw ArithmeticException.
        long latestRemoveCount = retentionTime / item.getData().getLimit();
        RowCursor cursor = null;

        try {
            cursor = queryTimeRange(item);

            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
                min = cursor.getLong(1);
                max = cursor.getLong(2);
            }

            // Strictly greater: exactly latestRemoveCount rows are kept without pruning.
            if (count > latestRemoveCount) {
                deleteRange(item, min, max);
            }
        } finally {
            Closeables.closeIfOpen(cursor);
        }
    }

    /**
     * Decides how stored rows are decoded. Items recognised by CollectorDispatcher take their type
     * from the PT value of setting I<itemId> in the DataCollection section; for example, PT=2
     * decodes each payload as COLLECTION_TYPE_INT. All other items come back as stored.
     */
    public synchronized List<CollectedDataRecord> getItems(ItemRuleKey key) {
        boolean timeAppend = false;
        CollectionType type = CollectionType.COLLECTION_TYPE_STRING;

        if (CollectorDispatcher.isDataCollectionItem(key.getItemId())) {
            timeAppend = true;

            String values = settingsStore.getSection(CollectionRepository.DATA_COLLECTION_KEY)
                    .getEntry("I" + key.getItemId()).asString().or("");
            String pt = new KeyValueStore(values).getString("PT");

            Optional<Integer> number = ParseUtils.parseInt(pt);
            // A missing or non-numeric PT leaves the type as STRING, which decodePayload returns
            // as the original bytes; a numeric PT outside 0 to 10 throws from fromId.
            if (number.isPresent()) {
                type = CollectionType.fromId(number.get());
            } else {
                LOG.warn("Failed to parse PT value [{}] as integer", pt);
            }
        }

        return readItems(key, type, timeAppend);
    }

    public void deleteAll() {
        // A null where clause removes every row of the table.
        database.getDatabase().delete(Columns.TABLE_NAME, null, null);
    }

    public synchronized void deleteOlderThan(int deleteItemId, int deleteRuleId, long timestamp) {
        // Strictly older: rows whose create time equals the timestamp are kept.
        int deletedRows = database.getDatabase().delete(Columns.TABLE_NAME,
                Columns.ITEM_RULE_TIME_SELECTION,
                new String[]{
                        String.valueOf(deleteItemId),
                        String.valueOf(deleteRuleId),
                        String.valueOf(timestamp)
                });

        // Zero deleted rows is only logged, not treated as an error.
        if (deletedRows == 0) {
            LOG.warn("There are no collected items for id {} and ruleid {}", deleteItemId, deleteRuleId);
        }
    }

    public synchronized void insert(CollectedDataRecord item) {
        database.getDatabase().insert(Columns.TABLE_NAME, null, toContentValues(item));
    }

    /**
     * Database column name and table name strings.
     *
     */
    public static final class Columns {
        public static final String TABLE_NAME = "data_collection";

        static final String CREATE_TIME = "create_time";
        static final String ITEM_ID = "item_id";
        static final String ITEM_TYPE = "item_type";
        static final String RULE_ID = "rule_id";
        static final String PAYLOAD = "payload";

        /**
         * Placeholders are bound in order: item id, rule id, and, for the time variant, the cutoff
         * timestamp.
         */
        static final String ITEM_RULE_SELECTION = "(" + ITEM_ID + "=?) AND (" + RULE_ID + "=?)";
        static final String ITEM_RULE_TIME_SELECTION = "(" + ITEM_ID + "=?) AND (" +
                RULE_ID + "=?) AND (" + CREATE_TIME + "<?)";

        static final int INDEX_ITEM_ID = 0;
        static final int INDEX_ITEM_TYPE = 1;
        static final int INDEX_RULE_ID = 2;

        private static final String[] COLUMNS = new String[]{
                ITEM_ID,
                ITEM_TYPE,
                RULE_ID,
                PAYLOAD,
                CREATE_TIME
        };

        private Columns() {
        }

        public static String[] getColumns() {
            // A clone, so callers cannot alter the shared column array.
            return COLUMNS.clone();
        }
    }
}
