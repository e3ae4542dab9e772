/*
 * Saves and loads serialized interval schedules in settings storage, one entry per key and
 * namespace. Loading rebuilds the schedule with an id made from a type and index rather than from
 * the storage key.
 */
package app.collection;

import com.google.inject.Inject;

import app.schedule.IntervalSchedule;
import app.schedule.Schedule;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.Preconditions2;

public class ScheduleSettingsStore {

    private static final String KEY_PREFIX = SettingsStorage.class.getCanonicalName() + ".";

    private final SettingsStorage settingsStorage;

    @Inject
    public ScheduleSettingsStore(SettingsStorage settingsStorage) {
        Preconditions2.checkNotNullWithMessage(settingsStorage, "settingsStorage parameter can't be null.");
        this.settingsStorage = settingsStorage;
    }

    static String keyFor(int type, int index) {
        // For type 0 and index 5 this gives the prefix followed by "0.5".
        return KEY_PREFIX + type + "." + index;
    }

    private static Schedule createSchedule(int type, String value, int index) {
        Preconditions2.checkNotEmpty(value, "value parameter can't be null or empty.");
        return IntervalSchedule.of(keyFor(type, index), value);
    }

    static SettingsKey settingsKey(String key, String namespace) {
        // Stored keys are prefixed with "S", so key "calls2" becomes "Scalls2" in the given
        // namespace.
        return SettingsKey.of(namespace, "S" + key);
    }

    /**
     * Removes scheduled item from settings
     *
     * @param key of the scheduled item
     * @param namespace of the settings
     */
    public void remove(String key, String namespace) {
        settingsStorage.remove(settingsKey(key, namespace));
    }

    public Schedule load(String key, int type, int index, String namespace) {
        final String value = settingsStorage.get(settingsKey(key, namespace)).asString().orNull();
        // A missing entry returns null instead of throwing; an empty stored string goes on to
        // createSchedule's not-empty check.
        if (value == null) {
            return null;
        }
        return createSchedule(type, value, index);
    }

    public void save(String key, String namespace, IntervalSchedule schedule) {
        final String value = schedule.serialize();
        settingsStorage.put(settingsKey(key, namespace), StorageValue.of(value));
    }
}
