/*
 * Keeps a queue of RetryRecord entries as one JSON string under the ScriptRetry/Queue settings
 * key. The list is not cached: every public method loads and decodes the stored string, changes
 * the list, and encodes and writes the whole list back. Records match by command and element-wise
 * argument equality; retry count and queue time do not affect matching. New records are appended,
 * so first returns the oldest one still queued.
 */
package app.script;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.json.Json;

public final class ScriptRetryQueue {
    private static final String SECTION_NAME = "ScriptRetry";
    private static final String QUEUE_KEY = "Queue";
    /**
     * Log output from this queue is named after RetryingScriptRunner, not after this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RetryingScriptRunner.class);
    private static final SettingsKey SETTINGS_KEY = SettingsKey.forSectionAndKey(SECTION_NAME, QUEUE_KEY);
    private final SettingsStorage settingsStorage;

    @Inject
    public ScriptRetryQueue(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * The decoded list is copied into an ArrayList so that callers can set, add and remove
     * entries. A malformed string makes decodeFromString throw, and the callers here do not catch
     * it.
     */
    private List<RetryRecord> deserialize(String data) {
        Json json = Json.Default;
        return new ArrayList<>(json.decodeFromString(new ArrayListSerializer<>(RetryRecord.Companion.serializer()), data));
    }

    private String serialize(List<RetryRecord> retryRecords) {
        Json json = Json.Default;
        return json.encodeToString(new ArrayListSerializer<>(RetryRecord.Companion.serializer()), retryRecords);
    }

    /**
     * A missing stored value yields an empty list; nothing is written back until a method saves.
     */
    private List<RetryRecord> loadScripts() {
        String data = settingsStorage.getValue(SETTINGS_KEY).getString().orNull();
        if (data != null) {
            List<RetryRecord> scripts = deserialize(data);
            if (scripts != null) {
                return scripts;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Returns whatever SettingsStorage.setValue reports for the write of the whole encoded list.
     */
    private boolean saveScripts(List<RetryRecord> scripts) {
        return settingsStorage.setValue(SETTINGS_KEY, StorageValue.of(serialize(scripts)));
    }

    /**
     * Removing the key empties the queue: later loads find no value and return an empty list.
     */
    public final void clear() {
        settingsStorage.remove(SETTINGS_KEY);
    }

    /**
     * Returns the head of the stored list, or null when the queue is empty or cleared.
     */
    public final RetryRecord first() {
        return CollectionsKt.firstOrNull(loadScripts());
    }

    /**
     * Finds the first record with an equal command and Arrays.equals arguments, and returns false
     * without writing if none exists. Otherwise it stores a copy of the passed script, not the
     * stored record, with one more retry. For example, passing a record with retryCount 2 stores 3
     * even if the stored copy held 5.
     */
    public final boolean incrementRetries(RetryRecord script) {
        List<RetryRecord> scripts = loadScripts();
        Iterator iterator = CollectionsKt.withIndex(scripts).iterator();
        Object right = null;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object element = iterator.next();
            IndexedValue it = (IndexedValue) element;
            RetryRecord record = (RetryRecord) it.getValue();
            if (Objects.equals(record.getCommand(), script.getCommand())) {
                if (Arrays.equals(record.getArguments(), script.getArguments())) {
                    right = element;
                    break;
                }
            }
        }
        IndexedValue p = (IndexedValue) right;
        if (p == null) {
            return false;
        }
        int i = p.getIndex();
        // copy of the script with the retry count raised by one, other fields unchanged
        RetryRecord element = script.copy(script.getCommand(), script.getArguments(), script.getRetryCount() + 1, script.getQueuedAt());
        scripts.set(i, element);
        return saveScripts(scripts);
    }

    /**
     * Removes only the first record whose command matches, whatever its arguments. For example,
     * from [A(x), A(y)] it removes A(x) and keeps A(y). When nothing matches it returns true
     * without writing.
     */
    public final boolean removeByCommand(String command) {
        List<RetryRecord> scripts = loadScripts();
        int i = -1;
        int index = 0;
        for (Object item : scripts) {
            if (Objects.equals(((RetryRecord) item).getCommand(), command)) {
                i = index;
                break;
            }
            ++index;
        }
        index = i;
        if (index == -1) {
            return true;
        }
        scripts.remove(index);
        return saveScripts(scripts);
    }

    /**
     * After the loop, right is the record with the same command and equal arguments if one exists.
     * Otherwise it is the last record with the same command, or null. For example, with [A(x)],
     * enqueue A(y) logs a warning and yields [A(x), A(y)]. A later enqueue of A(x) or A(y) returns
     * without saving.
     */
    public final void enqueue(RetryRecord script) {
        List<RetryRecord> scripts = loadScripts();
        Object right = null;
        for (Object item : scripts) {
            if (Objects.equals(((RetryRecord)item).getCommand(), script.getCommand())) {
                right = item;
                if (Arrays.equals(((RetryRecord)item).getArguments(), script.getArguments())) {
                    break;
                }
            }
        }
        RetryRecord found = (RetryRecord) right;

        // Every record with this command is compared against the new one.
        if (found == null) {
            scripts.add(script);
        } else {
            if (Arrays.equals(found.getArguments(), script.getArguments())) {
                return;
            } else {
                LOGGER.warn("{} is already in retry queue but with different arguments.", script.getCommand());
                scripts.add(script);
            }
        }

        saveScripts(scripts);
    }

    /**
     * Static holder whose getSettingsKey delegates to the class method; COMPANION is its only
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public final SettingsKey getSettingsKey() {
            return ScriptRetryQueue.getSettingsKey();
        }

    }

    public static final Companion COMPANION = new Companion();

    /**
     * Exposes the storage key so other code can address the stored queue directly.
     */
    public static final SettingsKey getSettingsKey() {
        return SETTINGS_KEY;
    }
}
