package app.collection;

/**
 * Factory interface to create {@link CollectionTask} objects.
 *
 */
public interface CollectionTaskFactory {
    /**
     * Create collection task.
     *
     * @param item          the item
     * @param collector     the collector
     * @param retentionTime the retention time used to prune stored records
     * @return the collection task
     */
    CollectionTask create(ItemRuleKey item, CollectorBase collector, long retentionTime);
}
