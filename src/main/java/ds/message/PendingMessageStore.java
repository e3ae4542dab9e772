/*
 * Keeps unsent DS notification messages in the ds_message table. Each row holds a serialized
 * payload and its creation time in milliseconds. enqueue serializes a message through
 * MessageSerializer and inserts a row. loadAll reads the rows in creation-time order, deserializes
 * them and then deletes the whole table. The public methods are synchronized, so on one instance a
 * load and an enqueue never interleave.
 */
package ds.message;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sqlite.RowCursor;

import comm.messages.LogEventType;

public class PendingMessageStore {

    private static final String TABLE_NAME = "ds_message";
    private static final String COLUMN_CREATE_TIME = "create_time";
    private static final String COLUMN_PAYLOAD = "payload";
    public static final String KEY_MESSAGE = "message";

    private final DatabaseHelper database;
    private final MessageSerializer serializer;

    @Inject
    public PendingMessageStore(DatabaseHelper database, MessageSerializer serializer) {
        this.database = database;
        this.serializer = serializer;
    }

    private void clearTable() {
        database.getDatabase().delete(TABLE_NAME, null, null);
    }

    private synchronized void deleteByPayload(String payload) {
        // Rows match only when the serialized string is exactly the same, so two equal messages
        // that serialize differently are both kept.
        database.getDatabase().delete(TABLE_NAME,COLUMN_PAYLOAD + " = ?", new String[]{payload});
    }

    private  Optional<DsNotificationMessage> readMessage(RowCursor cursor) {
        String payload=cursor.getString(cursor.getColumnIndex(COLUMN_PAYLOAD));
        return serializer.readMessage(payload);
    }

    private synchronized void insertPayload(String payload){
        Map<String,Object> values=new HashMap<>();
        // This timestamp is the sort key loadAll uses to order rows.
        values.put(COLUMN_CREATE_TIME,System.currentTimeMillis());
        values.put(COLUMN_PAYLOAD,payload);
        database.getDatabase().insert(TABLE_NAME,"" , values );
    }

    // Returns all stored messages ordered by creation time and empties the table.
    public synchronized List<DsNotificationMessage> loadAll() {

        RowCursor cursor =  this.database.getDatabase()
                .queryGrouped(TABLE_NAME,
                        null,
                        null,
                        null,
                        null,
                        null,
                        COLUMN_CREATE_TIME);
        List<DsNotificationMessage> result=new ArrayList<>();
        try{
            while (cursor.moveToNext()){
                Optional<DsNotificationMessage> notification= readMessage(cursor);
                // Payloads that fail to deserialize are skipped, yet they are still deleted by
                // clearTable below.
                if(notification.isPresent()){
                    result.add(notification.get());
                }
            }
        }finally {
            // The cursor is closed even if deserialization throws. In that case the table is not
            // cleared.
            cursor.close();
        }
        // Every row is removed after reading, so the caller owns the only copy of the loaded
        // messages.
        clearTable();
        return result;
    }

    // Device errors replace an identical stored payload instead of piling up.
    public synchronized void enqueue(DsNotificationMessage message){
        String payload=serializer.writeMessage(message);
        // Deleting before inserting gives the remaining row the new timestamp, which moves it to
        // the end of the load order.
        if(LogEventType.DEVICE_ERROR == message.getMcEventType()) {
            deleteByPayload(payload);
        }
        insertPayload(payload);
    }

}
