/*
 * Watches one settings table and reports each setting whose value changed as a custom message on
 * the bus. loadLastConfig must run before the first onChange, because it fills lastConfig, the
 * snapshot every change is compared against; SettingsObserverProvider does this when it creates an
 * observer. Each onChange re-reads the whole table, compares it with the snapshot, replaces the
 * snapshot and sends one message per new or changed entry.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.google.common.base.Optional;

import app.codec.UriParts;

import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import comm.messages.LogEventType;

public class SettingsObserver extends ContentObserver {

    private static final Logger LOGGER = LoggerFactory.getLogger(SettingsObserver.class);
    private static final int STRING_LEN = 20;

    private final MessageBus   messageBus;
    private final UriParts contentUri;
    private final ContentResolver    contentResolver;
    private Map<String, String>      lastConfig;

    /**
     * Constructor.
     *
     * @param contentResolver {@link ContentResolver}
     * @param messageBus      {@link MessageBus}
     * @param contentUri      URI of settings (System, Secure or Global)
     */
    public SettingsObserver(final ContentResolver contentResolver, final MessageBus messageBus, final UriParts contentUri) {
        // No Handler is passed, so change callbacks are not posted to a Looper.
        super(null);
        this.messageBus = messageBus;
        this.contentUri = contentUri;
        this.contentResolver = contentResolver;
    }

    private static Map<String, String> convertToList(final Cursor cursor) {
        final Map<String, String> resultList = new ConcurrentHashMap<>();
        // A null cursor gives an empty map. Nothing is reported then, but the snapshot becomes
        // empty, so the next full read reports every setting as changed.
        if (cursor == null) {
            return resultList;
        }
        try {
            while (cursor.moveToNext()) {
                // The System, Secure and Global tables share the same name and value columns. Rows
                // without a name are skipped, and a null value is stored as "" because
                // ConcurrentHashMap rejects null values.
                final Optional<String> name = Optional.fromNullable(cursor.getString(cursor.getColumnIndexOrThrow(Settings.System.NAME)));
                final Optional<String> value = Optional.fromNullable(cursor.getString(cursor.getColumnIndexOrThrow(Settings.System.VALUE)));
                if (name.isPresent()) {
                    resultList.put(name.get(), value.or(""));
                }
            }
        } finally {
            cursor.close();
        }
        return resultList;
    }

    private Map<String, String> getChangedUris() {
        final Map<String, String> result = new ConcurrentHashMap<>();
        final Map<String, String> newConfig = convertToList(getCurrentCursor());

        for (Entry<String, String> pair : newConfig.entrySet()) {
            // A key missing from the snapshot gives null, so added settings count as changed;
            // removed settings are never reported. For example, the snapshot {a=1, b=2} and the
            // new read {a=1, b=3, c=0} give {b=3, c=0}.
            final String originalValue = lastConfig.get(pair.getKey());
            final String newValue = pair.getValue();
            if (newValue != null && !newValue.equals(originalValue)) { // changed
                result.put(pair.getKey(), newValue);
                LOGGER.debug("adding {} {}", pair.getKey(), pair.getValue());
            }
        }
        setLastConfig(newConfig);
        return result;
    }

    private Cursor getCurrentCursor() {
        final String[] projection = {Settings.System.NAME, Settings.System.VALUE};
        // The UriParts value is turned into an android Uri through its string form. No selection
        // is given, so every row of the table is read.
        final Cursor cursor = contentResolver.query(Uri.parse(contentUri.toString()), projection, null, null, null);
        LOGGER.debug("size: {}", cursor.getCount());
        return cursor;
    }

    private void setLastConfig(final Map<String, String> inConfig) {
        lastConfig = inConfig;
    }

    void loadLastConfig() {
        setLastConfig(convertToList(getCurrentCursor()));
    }

    @Override
    public void onChange(final boolean selfChange) {
        final Map<String, String> changedItems = getChangedUris();
        final StringBuilder stringBuilder = new StringBuilder(STRING_LEN);
        // output changes
        for (Entry<String, String> setting : changedItems.entrySet()) {
            stringBuilder.append("URI:");
            stringBuilder.append(contentUri);
            stringBuilder.append(" SETTING:");
            stringBuilder.append(setting.getKey());
            stringBuilder.append(" VALUE:");
            stringBuilder.append(setting.getValue());
            LOGGER.debug("item changed: {}", stringBuilder);

            // tell user
            messageBus.sendMessage(DsMessage.create(stringBuilder.toString(), LogEventType.CUSTOM_MESSAGE));

            // reset the builder for the next item
            stringBuilder.setLength(0);
        }
    }
}
