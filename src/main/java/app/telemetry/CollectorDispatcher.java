package app.telemetry;

import com.google.inject.Inject;
import com.google.inject.Provider;

import app.collection.CollectedItem;
import app.collection.CollectionTaskFactory;
import app.collection.CollectorBase;
import app.collection.CollectorException;
import app.collection.ItemRuleKey;

import java.util.Map;

/**
 * Gives the collector of a collected item: a built-in item (a negative id) gets the collector
 * bound under its id, a data collection item (an id of 0 or more, configured as I&lt;id&gt; in the
 * DataCollection section) the data collection string collector. Each call gives a new collector
 * keyed to the item; an id that no collector serves on this device gets one whose every run fails.
 */
public class CollectorDispatcher {

    private final Map<Integer, Provider<CollectorBase>> collectors;
    private final Provider<DataCollectionStringCollector> dataCollectionCollector;
    private final CollectionTaskFactory taskFactory;

    @Inject
    public CollectorDispatcher(Map<Integer, Provider<CollectorBase>> collectors,
                               Provider<DataCollectionStringCollector> dataCollectionCollector,
                               CollectionTaskFactory taskFactory) {
        this.collectors = collectors;
        this.dataCollectionCollector = dataCollectionCollector;
        this.taskFactory = taskFactory;
    }

    /**
     * Whether the item is a data collection item, whose values are collected as text and sent as
     * the type its definition names.
     */
    public static boolean isDataCollectionItem(int itemId) {
        return itemId >= 0;
    }

    public CollectorBase collect(ItemRuleKey key) {
        CollectorBase collector;
        if (isDataCollectionItem(key.getItemId())) {
            collector = dataCollectionCollector.get();
        } else {
            Provider<CollectorBase> provider = collectors.get(key.getItemId());
            collector = provider != null ? provider.get() : new UnsupportedItemCollector(taskFactory);
        }
        collector.setKey(key);
        return collector;
    }

    private static final class UnsupportedItemCollector extends CollectorBase {

        UnsupportedItemCollector(CollectionTaskFactory factory) {
            super(factory);
        }

        @Override
        public CollectedItem collect() throws CollectorException {
            throw new CollectorException("No collector for item " + getKey() + " on this device");
        }
    }
}
