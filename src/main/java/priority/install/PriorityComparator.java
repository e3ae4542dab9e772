/*
 * Orders entries by ascending priority value with Kotlin's compareValues, casting both raw
 * arguments to PriorityInstallableData.
 */
package priority.install;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class PriorityComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((PriorityInstallableData) first).getPriorityValue(), ((PriorityInstallableData) second).getPriorityValue());
    }
}
