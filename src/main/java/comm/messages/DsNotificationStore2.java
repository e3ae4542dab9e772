package comm.messages;

import com.google.inject.Inject;

import app.database.DatabaseHelper;
import app.sqlite.RowCursor;
import app.util2.KeyValueStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DsNotificationStore2 implements DsNotificationStore {

    private static final Logger LOG = LoggerFactory.getLogger(DsNotificationStore2.class);

    public static final DsNotificationMapper mapper = new DsNotificationMapper();

    private final DatabaseHelper database;

    @Inject
    public DsNotificationStore2(final DatabaseHelper helper) {
        this.database = helper;
    }

    @Override
    public synchronized boolean add(final DsNotification dsNotification) {
        boolean result = false;
        try {
            final Map<String, Object> values = mapper.toContentValues(dsNotification);
            result = database.getDatabase().insert("ds_notifications",
                    "",
                    values) != -1L;
        } catch (final Exception e) {
            LOG.error("Failed to store DS Notification: {} to DB", dsNotification, e);
        }
        return result;
    }

    @Override
    public synchronized void clear() {
        try {
            database.getDatabase().delete("ds_notifications", null, null);
            LOG.debug("All DS Notification deleted from DB");
        } catch (final Exception e) {
            LOG.error("Failed to delete all DS Notification from DB", e);
        }
    }

    @Override
    public synchronized boolean delete(final String dsNotificationId) {
        boolean result = false;
        try {
            final String[] args = {dsNotificationId};
            final int rowsDeleted = database.getDatabase().delete("ds_notifications",
                    "id =?",
                    args);
            result = rowsDeleted != 0;
        } catch (final Exception e) {
            LOG.error("Failed to delete DS Notification with ID: {} from DB",
                    dsNotificationId, e);
        }
        return result;
    }

    @Override
    public synchronized List<DsNotification> getAll() {
        try (RowCursor cursor = database.getDatabase().queryGrouped("ds_notifications",
                DsNotificationColumns.INSTANCE.getColumns(), null, null,
                null, null, "time_stamp ASC")) {
            return mapper.readAll(cursor);
        } catch (final Exception e) {
            LOG.error("Failed to get list of pending DS Notifications from DB", e);
        }
        return Collections.emptyList();
    }

    public static final class DsNotificationMapper {

        private DsNotificationMapper() {
            // use mapper instance
        }

        private DsNotification readNotification(final RowCursor cursor) {
            final String notificationId = cursor.getString(cursor.getColumnIndex("id"));
            final Integer type = cursor.getInt(cursor.getColumnIndex("type"));
            final String configString = cursor.getString(cursor.getColumnIndex("config"));
            final long time = cursor.getLong(cursor.getColumnIndex("time_stamp"));
            if (notificationId != null &&
                    type != null &&
                    configString != null &&
                    time != 0L) {
                final NotifyType notifyType = NotifyType.fromInt(type);
                final KeyValueStore config = new KeyValueStore(configString);
                final Date timeStamp = new Date(time);
                return new DsNotification(notificationId, notifyType, config, timeStamp);
            }
            LOG.error("Failed to create DsNotification from DB result: id ={}, type={}, config={}, timestamp={}",
                    notificationId,
                    type,
                    configString,
                    time);
            return null;
        }

        private Map<String, Object> toContentValues(final DsNotification notification) {
            final Map<String, Object> values = new LinkedHashMap<>();
            values.put("id", notification.getId());
            values.put("type", notification.getNotifyType().toInt());
            values.put("config", notification.getConfig().toString());
            values.put("time_stamp", notification.getDate().getTime());
            return Collections.unmodifiableMap(values);
        }

        private List<DsNotification> readAll(final RowCursor cursor) {
            final List<DsNotification> notificationList = new ArrayList<>();
            while (cursor.moveToNext()) {
                final DsNotification notification = mapper.readNotification(cursor);
                if (notification != null) {
                    notificationList.add(notification);
                }
            }
            return Collections.unmodifiableList(notificationList);
        }
    }
}
