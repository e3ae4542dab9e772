/*
 * Persists content provider collectors as settings entries. Each collector is written as a
 * serialized key-value string in one section, and its interval schedule is stored separately
 * through ScheduleSettingsStore under the same id. save writes both parts and remove deletes both.
 * loadAll rebuilds collectors by parsing each entry and loading its schedule back, while clear
 * drops only the collectors section.
 */
package app.collection;

import com.google.inject.Inject;

import app.schedule.IntervalSchedule;
import app.schedule.Schedule;
import app.settings.SettingsKey;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.KeyValueStore;

import java.util.ArrayList;
import java.util.List;

public final class ContentProviderCollectorStore {

    static final String COLLECTORS_NAMESPACE = "ContentProviderCollectors";

    private static final String SCHEDULES_NAMESPACE = "ContentProviderSchedules";

    private static final String URI_KEY = "client_content_provider_uri";
    private static final String COLLECTOR_ID_KEY = "collector_id";
    private static final String SCHEDULE_ID_KEY = "schedule_id";
    private static final String SEND_IF_DIFFERENT_KEY = "send_only_if_different";

    private static final int INITIAL_CAPACITY = 3;

    private final SettingsStorage storage;
    private final ScheduleSettingsStore schedules;

    @Inject
    ContentProviderCollectorStore(
            SettingsStorage storage,
            ScheduleSettingsStore schedules) {
        this.storage = storage;
        this.schedules = schedules;
    }

    private static ContentProviderCollector parse(String raw, ScheduleSettingsStore schedules) {
        final KeyValueStore kvStore = new KeyValueStore(raw);
        final String collectorId = kvStore.getString(URI_KEY);
        final int collectorIndex = kvStore.getInt(COLLECTOR_ID_KEY, 0);
        // The schedule is looked up by the stored schedule id with type 0 and the collector's
        // index, so the rebuilt schedule gets the prefixed id ending in ".0." plus the index.
        final Schedule schedule = schedules.load(kvStore.getString(SCHEDULE_ID_KEY), 0, collectorIndex, SCHEDULES_NAMESPACE);
        final boolean sendIfDifferent = kvStore.getBoolean(SEND_IF_DIFFERENT_KEY, false);
        // When the schedule is missing or is not interval-based, parse returns null and the entry
        // is dropped.
        if (schedule instanceof IntervalSchedule) {
            return new ContentProviderCollector(collectorId, collectorIndex, (IntervalSchedule) schedule, sendIfDifferent);
        }
        return null;
    }

    private static String serialize(ContentProviderCollector value) {
        final KeyValueStore kvStore = new KeyValueStore();
        kvStore.putString(URI_KEY, value.getCollectorId());
        kvStore.putInteger(COLLECTOR_ID_KEY, value.getIndex());
        // Stores the schedule's id, which parse later uses as the lookup key for the schedule.
        kvStore.putString(SCHEDULE_ID_KEY, value.getSchedule().getId());
        kvStore.putBoolean(SEND_IF_DIFFERENT_KEY, value.isSendOnlyIfDifferent());
        return kvStore.serialize();
    }

    public List<ContentProviderCollector> loadAll() {
        final SettingsSection collectors = this.storage.getSection(COLLECTORS_NAMESPACE);

        final List<ContentProviderCollector> result = new ArrayList<>(INITIAL_CAPACITY);

        for (String key: collectors.getKeys()) {
            // An entry with no string value is parsed from the empty string; entries that parse to
            // null are skipped rather than failing the whole load.
            final String raw = collectors.getEntry(key).asString().or("");
            final ContentProviderCollector item = parse(raw, schedules);
            if (item != null) {
                result.add(item);
            }
        }

        return result;
    }

    public void save(String collectorId, ContentProviderCollector value) {
        this.storage.put(SettingsKey.of(COLLECTORS_NAMESPACE, collectorId), StorageValue.of(serialize(value)));
        // The schedule goes into a separate namespace under the same collectorId key, so remove
        // has to delete both entries.
        this.schedules.save(collectorId, SCHEDULES_NAMESPACE, value.getSchedule());
    }

    public void remove(String collectorId) {
        this.storage.remove(SettingsKey.of(COLLECTORS_NAMESPACE, collectorId));
        this.schedules.remove(collectorId, SCHEDULES_NAMESPACE);
    }

    public void clear() {
        // Only the collectors section is dropped; schedule entries in the schedules namespace stay
        // in storage.
        this.storage.removeSection(COLLECTORS_NAMESPACE);
    }
}
