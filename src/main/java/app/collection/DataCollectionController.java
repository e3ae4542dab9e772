package app.collection;

import java.util.List;
import java.util.Set;

import app.telemetry.CollectedDataRecord;

/**
 * Represents controller of data collection
 */
public interface DataCollectionController {

    Set<ItemRuleKey> getTemItems();

    List<CollectedDataRecord> getCollectedData(ItemRuleKey itemRuleKey);

    Set<ItemRuleKey> getActiveCollectors();

    /**
     * remove all data collected by this item and given date
     */
    void purgeData(int collectorId, int ruleId, long dateCollected);

    /**
     * Cancels all current schedules and builds them again from configuration.
     */
    void restart();
}
