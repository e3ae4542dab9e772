/*
 * Value record for one prioritized install entry: an optional record id, its type, the ids it
 * covers, a priority, a blocker flag and the indexes of the entries that block it. equals,
 * hashCode and toString cover all six fields. copy and copy$default build a modified instance from
 * an existing one, and several getters return the same field under two names.
 */
package priority.install;

import installation.InstallableType;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Set;

public final class PriorityInstallableData {
    private final Set<String> ids;
    private final boolean isBlocker;
    private final InstallableType type;
    private final double priority;
    /**
     * The parser leaves this null for package entries; payload entries carry their id here.
     */
    private final String recordId;
    /**
     * Indexes of blocking entries as they appear in the source; nothing in this class checks their
     * range.
     */
    private final List<Integer> blockedByIndexes;

    public PriorityInstallableData(String recordId, InstallableType type, Set<String> ids, double priority, boolean isBlocker, List<Integer> blockedByIndexes) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(ids, "ids");
        Intrinsics.checkNotNullParameter(blockedByIndexes, "blockedByIndexes");
        this.recordId = recordId;
        this.type = type;
        this.ids = ids;
        this.priority = priority;
        this.isBlocker = isBlocker;
        this.blockedByIndexes = blockedByIndexes;
    }

    public final String getRecordId() {
        return this.recordId;
    }

    public final InstallableType getType() {
        return this.type;
    }

    public final Set<String> getIds() {
        return this.ids;
    }

    public final double getPriority() {
        return this.priority;
    }

    public final boolean isBlocker() {
        return this.isBlocker;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PriorityInstallableData)) {
            return false;
        }
        PriorityInstallableData priorityInstallableData = (PriorityInstallableData) other;
        // Priority is compared with Double.compare, so NaN equals NaN while 0.0 and -0.0 differ,
        // which keeps equals consistent with Double.hashCode.
        if (!Intrinsics.areEqual(this.recordId, priorityInstallableData.recordId) || this.type != priorityInstallableData.type || !Intrinsics.areEqual(this.ids, priorityInstallableData.ids) || Double.compare(this.priority, priorityInstallableData.priority) != 0 || this.isBlocker != priorityInstallableData.isBlocker || !Intrinsics.areEqual(this.blockedByIndexes, priorityInstallableData.blockedByIndexes)) {
            return false;
        }
        return true;
    }

    public final List<Integer> getBlockedByIndexes() {
        return this.blockedByIndexes;
    }

    // Each set bit in mask takes the matching value from the original instead of the argument
    public static PriorityInstallableData copy$default(PriorityInstallableData priorityInstallableData, String recordId, InstallableType type, Set ids, double priority, boolean isBlocker, List blockedByIndexes, int mask, Object marker) {
        // The bits map as 1 recordId, 2 type, 4 ids, 8 priority, 16 isBlocker and 32
        // blockedByIndexes. For example, mask 40 (8 + 32) keeps the original priority and
        // blocked-by indexes and takes the other four values from the arguments. The marker
        // argument is never read.
        if ((mask & 1) != 0) {
            recordId = priorityInstallableData.recordId;
        }
        if ((mask & 2) != 0) {
            type = priorityInstallableData.type;
        }
        InstallableType resolvedType = type;
        if ((mask & 4) != 0) {
            ids = priorityInstallableData.ids;
        }
        Set resolvedIds = ids;
        if ((mask & 8) != 0) {
            priority = priorityInstallableData.priority;
        }
        double resolvedPriority = priority;
        if ((mask & 16) != 0) {
            isBlocker = priorityInstallableData.isBlocker;
        }
        boolean resolvedIsBlocker = isBlocker;
        if ((mask & 32) != 0) {
            blockedByIndexes = priorityInstallableData.blockedByIndexes;
        }
        List resolvedBlockedByIndexes = blockedByIndexes;
        // Delegating to copy makes the non-null checks run on the resolved values.
        return priorityInstallableData.copy(recordId, resolvedType, resolvedIds, resolvedPriority, resolvedIsBlocker, resolvedBlockedByIndexes);
    }

    public final PriorityInstallableData copy(String recordId, InstallableType type, Set<String> ids, double priority, boolean isBlocker, List<Integer> blockedByIndexes) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(ids, "ids");
        Intrinsics.checkNotNullParameter(blockedByIndexes, "blockedByIndexes");
        return new PriorityInstallableData(recordId, type, ids, priority, isBlocker, blockedByIndexes);
    }

    public int hashCode() {
        String recordId = this.recordId;
        // Folds the six fields with multiplier 31 in the same order equals compares them; a null
        // recordId contributes 0.
        return ((((((((((recordId == null ? 0 : recordId.hashCode()) * 31) + this.type.hashCode()) * 31) + this.ids.hashCode()) * 31) + Double.hashCode(this.priority)) * 31) + Boolean.hashCode(this.isBlocker)) * 31) + this.blockedByIndexes.hashCode();
    }

    public final Set<String> getIdSet() {
        return this.ids;
    }

    public final boolean isBlockerFlag() {
        return this.isBlocker;
    }

    public final InstallableType getInstallableType() {
        return this.type;
    }

    public final double getPriorityValue() {
        return this.priority;
    }

    public final String getRecordIdOrNull() {
        return this.recordId;
    }

    public final List<Integer> getBlockedByIndexesList() {
        return this.blockedByIndexes;
    }

    public String toString() {
        return "PriorityInstallableData(recordId=" + this.recordId + ", type=" + this.type + ", ids=" + this.ids + ", priority=" + this.priority + ", isBlocker=" + this.isBlocker + ", blockedByIndexes=" + this.blockedByIndexes + ')';
    }
}
