package app.collection;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.util2.Preconditions2;

/**
 * Item batch, used to collect multiple collected instances in to one structure
 * with general collection start and end date.
 *
 */
public class ItemBatch {
    private final long startTime;
    private final long endTime;
    private final Set<ItemRuleKey> items;

    /**
     * Instantiates a new Item batch.
     *
     * @param items     the items
     * @param startTime the start time
     * @param endTime   the end time
     */
    public ItemBatch(Set<ItemRuleKey> items, long startTime, long endTime) {
        Preconditions2.checkNotNullWithMessage(items, "collectedItems parameter can't be null.");

        this.startTime = startTime;
        this.endTime = endTime;
        // Copied, so later changes to the caller's set do not reach the batch.
        this.items = new HashSet<>(items);
    }

    /**
     * Merge item batches to one entry.
     *
     * @param items1 the items 1
     * @param items2 the items 2
     * @return combined entry
     */
    public static ItemBatch merge(ItemBatch items1, ItemBatch items2) {
        // Items are unioned, with duplicates collapsed by ItemRuleKey equality. Start and end
        // times come only from items1; those of items2 are dropped.
        Preconditions2.checkNotNullWithMessage(items1, "items1 parameter can't be null.");
        Preconditions2.checkNotNullWithMessage(items2, "items2 parameter can't be null.");

        Set<ItemRuleKey> merged = new HashSet<>();
        merged.addAll(items1.getItems());
        merged.addAll(items2.getItems());

        return new ItemBatch(merged, items1.getStartTime(), items1.getEndTime());
    }

    /**
     * Gets start time.
     *
     * @return the start time
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Gets collected items.
     *
     * @return the items
     */
    public Set<ItemRuleKey> getItems() {
        // Read-only view of the batch's own copy.
        return Collections.unmodifiableSet(items);
    }

    /**
     * Gets end time.
     *
     * @return the end time
     */
    public long getEndTime() {
        return endTime;
    }
}
