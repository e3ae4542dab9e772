/*
 * Reads data collection rules from the settings store and turns them into item batches. Two
 * sections are scanned, DataCollection and TEM. In each, only keys that start with R and are
 * followed by an integer rule id are parsed, and the value is handed to ScheduleParser. Callers
 * get either the batches as a list or the items of all batches merged into one set, and can also
 * fetch a section's raw string values.
 */
package app.collection;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.util2.ParseUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionRepository {

    public static final String DATA_COLLECTION_KEY = "DataCollection";
    public static final String TEM_KEY = "TEM";
    private static final Character RULE_PREFIX = 'R';

    private final SettingsStorage store;
    private final ScheduleParser parser;

    @Inject
    CollectionRepository(SettingsStorage store, ScheduleParser parser) {
        this.store = store;
        this.parser = parser;
    }

    private static Set<ItemRuleKey> mergeItems(List<ItemBatch> batches) {
        // A HashSet, so an item key present in several batches appears once and batch order is not
        // kept.
        Set<ItemRuleKey> items = new HashSet<>();
        for(ItemBatch batch : batches) {
            items.addAll(batch.getItems());
        }

        return items;
    }

    private void parseRule(String section, List<ItemBatch> batches, String key, String value) {
        // The rule id is the text after the prefix; for example, key R12 gives rule 12. Keys whose
        // remainder does not parse are skipped without error.
        Optional<Integer> ruleId = ParseUtils.parseInt(key.substring(1));
        if(ruleId.isPresent()) {
            ItemBatch batch = parser.parseSchedule(value, ruleId.get(), section);
            batches.add(batch);
        }
    }


    private List<ItemBatch> readItems(String section) {
        SettingsSection storageSection = store.getSection(section);
        ArrayList<ItemBatch> batches = new ArrayList<>();

        for(String key : storageSection.getKeys()) {
            String value = storageSection.getEntry(key).asString().or("");
            // Keys not starting with R are ignored; an empty key would make charAt throw.
            if(key.charAt(0) == RULE_PREFIX) {
                parseRule(section, batches, key, value);
            }
        }

        return batches;
    }

    public List<ItemBatch> getAllItems() {
        List<ItemBatch> items = readItems(CollectionRepository.DATA_COLLECTION_KEY);
        // DataCollection batches come first, then TEM batches.
        items.addAll(readItems(CollectionRepository.TEM_KEY));
        return items;
    }

    public Set<ItemRuleKey> getTemItems() {
        List<ItemBatch> item = readItems(CollectionRepository.TEM_KEY);
        return mergeItems(item);
    }

    public Map<String, String> getDataCollectionConfig() {
        return store.getSection(DATA_COLLECTION_KEY).getStringValues();
    }

    public Set<ItemRuleKey> getDataCollectionItems() {
        List<ItemBatch> items = readItems(CollectionRepository.DATA_COLLECTION_KEY);
        return mergeItems(items);
    }

    public Map<String, String> getTemConfig() {
        return store.getSection(TEM_KEY).getStringValues();
    }
}
