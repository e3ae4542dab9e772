package apn2;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

/**
 * Class wrapping APN ID maps.
 */
public class ApnIdMapping {
    // settings keys
    static final String SECTION = "APN-ID-Mapping";
    static final SettingsKey ID_KEY = SettingsKey.of(SECTION, "id");
    static final SettingsKey COUNT_KEY = SettingsKey.of(SECTION, "count");

    private final SettingsStorage store;

    @Inject
    public ApnIdMapping(SettingsStorage s) {
        store = s;
    }

    /**
     * Add a new id to the mapping
     *
     * @param id the new id to add
     */
    public void addId(long id) {
        int count = getCount();

        // The slot is written before the count is raised, e.g. with count 2 the id goes to index 2
        // and the count becomes 3.
        store.setValue(ID_KEY.withIndex(count), StorageValue.fromLong(id));
        store.setValue(COUNT_KEY, StorageValue.fromInt(count + 1));
    }

    /**
     * Removes all ids from the mapping
     */
    public void clear() {
        // Deleting the section also drops the count, so getCount returns 0 afterwards.
        store.deleteSection(SECTION);
    }

    /**
     * Returns the number of ids currently in this mapping
     *
     * @return the number of ids in this mapping
     */
    public int getCount() {
        return store.getValue(COUNT_KEY).asInteger().or(0);
    }

    /**
     * Get all ids from the mapping
     *
     * @return a list of ids
     */
    public List<Long> getIds() {
        int count = getCount();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Long id = store.getValue(ID_KEY.withIndex(i)).asLong().or(-1L);
            // Missing slots read as -1 and are skipped, as are stored ids of 0 or below, so the
            // list can be shorter than getCount.
            if (id > 0) ids.add(id);
        }

        return ids;
    }

}
