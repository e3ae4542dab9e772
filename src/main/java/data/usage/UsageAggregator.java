/*
 * Two operations on a snapshot and a counter table: prune with a set of uids, and merge.
 */
package data.usage;

import java.util.Set;

import net.elrora.UsageCollector;
import net.elrora.UsageTable;

public interface UsageAggregator {
    void prune(Set<Integer> uids, UsageCollector snapshot, UsageTable counter);

    void merge(UsageCollector snapshot, UsageTable counter);
}
