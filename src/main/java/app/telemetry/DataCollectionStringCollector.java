package app.telemetry;

import com.google.inject.Inject;

import app.collection.CollectedItem;
import app.collection.CollectionRepository;
import app.collection.CollectionTaskFactory;
import app.collection.CollectionType;
import app.collection.CollectorBase;
import app.collection.CollectorException;
import app.collection.ItemRuleKey;
import app.customdata.CustomData;
import app.customdata.CustomDataManager;
import app.serial.SerialBuffer;
import app.settings.SettingsStorage;
import app.util2.KeyValueStore;

/**
 * Collects a data collection item: the custom data value that the EX field of the item's
 * definition (I&lt;id&gt; in the DataCollection section) names, as text with its time.
 */
public class DataCollectionStringCollector extends CollectorBase {

    private static final String ITEM_PREFIX = "I";
    private static final String EXPRESSION_KEY = "EX";

    private final CustomDataManager customDataManager;
    private final SettingsStorage settingsStorage;

    @Inject
    public DataCollectionStringCollector(CollectionTaskFactory factory,
                                         CustomDataManager customDataManager,
                                         SettingsStorage settingsStorage) {
        super(factory);
        this.customDataManager = customDataManager;
        this.settingsStorage = settingsStorage;
    }

    @Override
    public CollectedItem collect() throws CollectorException {
        ItemRuleKey key = getKey();
        if (key == null) {
            throw new CollectorException("No data collection item is set");
        }
        String id = String.valueOf(key.getItemId());
        String definition = settingsStorage.getSection(CollectionRepository.DATA_COLLECTION_KEY)
                .getEntry(ITEM_PREFIX + id).asString().or("");
        String expression = new KeyValueStore(definition).getString(EXPRESSION_KEY);
        if (expression == null || expression.isEmpty()) {
            throw new CollectorException("Data collection item " + id + " names no value");
        }
        CustomData value = customDataManager.getEntry(expression, id);
        SerialBuffer buffer = new SerialBuffer();
        RecordWriter.writeTimedString(value == null || value.getValue() == null ? DEFAULT_VALUE : value.getValue(), buffer);
        return new CollectedItem(CollectionType.COLLECTION_TYPE_STRING, buffer);
    }
}
